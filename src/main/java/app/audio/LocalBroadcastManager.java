/*
 * Delivers in-process broadcasts, identified by int actions, to listeners registered with the
 * actions they want. sendLocalBroadcast walks the registrations under a lock and posts one message
 * per matching action to a main-looper handler, which calls the listener later. Delivery is
 * therefore always asynchronous and on the main thread. A listener removed before its message is
 * handled gets nothing.
 */
package app.audio;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.core.AppContext;

import java.util.HashMap;

public class LocalBroadcastManager {
    /**
     * Keyed by listener, so registering the same listener again replaces its action list and name.
     */
    private HashMap<BroadcastListener, BroadcastRegistration> receivers = new HashMap<>();
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // sendLocalBroadcast only ever posts what == 0.
            if (message.what != 0) {
                Log.i("LocalBroadcastManager", "LocalBroadcastManager() : undefined message, " + message.what);
                super.handleMessage(message);
                return;
            }
            BroadcastRegistration broadcastRegistration = (BroadcastRegistration) message.obj;
            // Deliver only if the listener is still registered
            if (LocalBroadcastManager.this.receivers.containsKey(broadcastRegistration.listener)) {
                // Every matching listener receives the same Bundle instance that was passed to
                // sendLocalBroadcast.
                broadcastRegistration.listener.onBroadcast(AppContext.getContext(), message.arg1, broadcastRegistration.extras);
            }
        }
    };

    public interface BroadcastListener {
        void onBroadcast(Context context, int action, Bundle data);
    }

    private LocalBroadcastManager() {
    }

    public static LocalBroadcastManager getInstance() {
        return LocalBroadcastManagerHolder.getInstance();
    }

    public void registerReceiver(String name, BroadcastListener broadcastListener, int... actions) {
        BroadcastRegistration broadcastRegistration = new BroadcastRegistration();
        broadcastRegistration.name = name;
        broadcastRegistration.actions = actions;
        synchronized (this.receivers) {
            this.receivers.put(broadcastListener, broadcastRegistration);
        }
    }

    public void sendLocalBroadcast(int action, Bundle bundle) {
        Log.i("LocalBroadcastManager", "sendLocalBroadcast() : action is " + action);
        synchronized (this.receivers) {
            for (BroadcastListener broadcastListener : this.receivers.keySet()) {
                // A listener whose action array holds the same action twice gets one message per
                // occurrence; actions {3, 3} with action 3 give two deliveries.
                for (int registered : this.receivers.get(broadcastListener).actions) {
                    if (registered == action) {
                        BroadcastRegistration broadcastRegistration = new BroadcastRegistration();
                        broadcastRegistration.extras = bundle;
                        broadcastRegistration.listener = broadcastListener;
                        // what 0 marks a broadcast, arg1 carries the action, and obj carries a
                        // fresh registration holding only the listener and the bundle.
                        this.handler.sendMessage(this.handler.obtainMessage(0, action, 0, broadcastRegistration));
                    }
                }
            }
        }
    }

    public void unregisterReceiver(BroadcastListener broadcastListener) {
        synchronized (this.receivers) {
            this.receivers.remove(broadcastListener);
        }
    }

    /**
     * Serves both as the stored registration (name and actions) and as the message payload
     * (listener and extras).
     */
    private static class BroadcastRegistration {
        int[] actions;
        Bundle extras;
        BroadcastListener listener;
        String name;

        private BroadcastRegistration() {
            this.name = "";
            this.actions = null;
            this.extras = null;
            this.listener = null;
        }
    }

    private static class LocalBroadcastManagerHolder {
        private static final LocalBroadcastManager INSTANCE = new LocalBroadcastManager();

        static LocalBroadcastManager getInstance() {
            return INSTANCE;
        }
    }
}
