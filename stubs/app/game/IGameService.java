package app.game;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the game optimising service's binder interface (another app's service). */
public interface IGameService extends IInterface {
    String request(String type, String json) throws RemoteException;

    abstract class Stub extends Binder implements IGameService {
        public static final String DESCRIPTOR = "com.samsung.android.game.gos.IGosService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGameService asInterface(IBinder binder) {
            // A remote binder yields null here, whereas AIDL-generated stubs wrap it in a proxy.
            return binder == null ? null : (IGameService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
