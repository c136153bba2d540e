/*
 * Binds to the system game service through an explicit intent, sends one subscribe_events request
 * from the connection callback, and then unbinds that same connection. subscribeGameEvents asks
 * for the resume and pause events. cancelGameEvents sends an empty event list and records the
 * cancel in preferences. Both first store a new connection in the field and then call
 * bindGameService, which reads that field, so the assignment has to come first. isBindingNeeded
 * compares the game manager's version with a fixed threshold and does not touch the binding state.
 */
package app.audio;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.samsung.android.game.SemGameManager;

import app.core.AppContext;
import app.game.IGameService;

import org.json.JSONObject;

/**
 * Singleton that binds to the game service, sends one request once connected, then unbinds that
 * connection. Only the newest connection is stored, but each one unbinds itself.
 */
public class GameServiceManager {
    /**
     * Most recent connection handed to bindService. Each subscribe or cancel call replaces it, and
     * only bindGameService reads it.
     */
    private ServiceConnection connection = null;

    private GameServiceManager() {
    }

    /**
     * Returns bindService's result, so false means no callback arrives and no request is sent for
     * that call.
     */
    private boolean bindGameService() {
        Intent intent = new Intent("com.samsung.android.game.gos.IGosService");
        // Setting the package makes the intent explicit, which bindService requires for service
        // intents on current Android releases.
        intent.setPackage("com.samsung.android.game.gos");
        // 1 = Context.BIND_AUTO_CREATE
        return AppContext.getContext().bindService(intent, this.connection, 1);
    }

    public static GameServiceManager getInstance() {
        return GameServiceHolder.getInstance();
    }

    /**
     * Unbinds the given connection, the one whose request is done. If it is null, it only logs.
     */
    private void unbindGameService(ServiceConnection connection) {
        if (connection == null) {
            Log.e("GameManager", "unbindGameService() : game service connection is null");
            return;
        }
        AppContext.getContext().unbindService(connection);
    }

    public void cancelGameEvents() {
        this.connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                IGameService gosService = IGameService.Stub.asInterface(iBinder);
                try {
                    JSONObject jSONObject = new JSONObject();
                    // The empty events string is what makes this a cancel; the subscribe variant
                    // sends the event names in the same key.
                    jSONObject.put("events", "");
                    jSONObject.put("intent_action_name", "com.sec.android.app.soundalive.RECEIVE_GAME_EVENTS");
                    Log.i("GameManager", "onServiceConnected() : request result is " + gosService.request("subscribe_events", jSONObject.toString()));
                    // Reached only when building the JSON and the request call threw nothing,
                    // whatever result the request returned, so the canceled flag is stored only
                    // after the request went out.
                    PreferencesManager.getInstance(AppContext.getContext()).setSubscriptionCanceled(1);
                } catch (Exception e) {
                    Log.e("GameManager", "onServiceConnected() : can't request to game service, " + e);
                }
                // Runs after the try/catch, so the binding is released whether the request
                // succeeded or failed. Passing this unbinds this callback's own connection even if
                // the field has since been replaced by a newer one.
                GameServiceManager.this.unbindGameService(this);
                Log.i("GameManager", "onServiceConnected() : unbinding game service is done");
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
        Log.i("GameManager", "cancelServiceConnection() : binding game service is " + bindGameService());
    }

    public void subscribeGameEvents() {
        this.connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                IGameService gosService = IGameService.Stub.asInterface(iBinder);
                try {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("events", "GAME_RESUMED, GAME_PAUSED");
                    jSONObject.put("intent_action_name", "com.sec.android.app.soundalive.RECEIVE_GAME_EVENTS");
                    Log.i("GameManager", "onServiceConnected() : request result is " + gosService.request("subscribe_events", jSONObject.toString()));
                } catch (Exception e) {
                    Log.e("GameManager", "onServiceConnected() : can't request to game service, " + e);
                }
                GameServiceManager.this.unbindGameService(this);
                Log.i("GameManager", "onServiceConnected() : unbinding game service is done");
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
        Log.i("GameManager", "createServiceConnection() : binding game service is " + bindGameService());
    }

    /**
     * Returns true when the version string parses to a float below the threshold, and also when
     * reading or parsing fails, so any error falls toward binding. For example "130.01" gives true
     * and "131.0" gives false.
     */
    public boolean isBindingNeeded() {
        SemGameManager instance = new SemGameManager();
        try {
            String version = instance.getVersion();
            Log.i("GameManager", "isGameServiceBindingNeeded() : version of game manager is " + version);
            // Binding is only needed for game manager versions below 130.015
            return Float.parseFloat(version) < 130.015f;
        } catch (Exception e) {
            Log.e("GameManager", "isGameServiceBindingNeeded() : can't get version of game manager, " + e);
            return true;
        }
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes that creation happen once even across threads.
     */
    private static class GameServiceHolder {
        private static final GameServiceManager INSTANCE = new GameServiceManager();

        static GameServiceManager getInstance() {
            return INSTANCE;
        }
    }
}
