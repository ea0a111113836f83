/*
 * Lets the IFE service tell a registered player to deactivate or activate, and confirm completed
 * steps; no call carries anything beyond the interface token. A Proxy call builds the token-only
 * request, BinderProxy.call sends it with flags 0 and waits for the reply, and the player's Stub
 * matches the code and calls its own implementation. An exception the player writes into the reply
 * is rethrown to the caller by readException.
 */
package aero.panasonic.inflight.services.ifeservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The IFE service to a registered media player: only one player plays at a time, so the service
 * deactivates the others before it activates one.
 * Written in the shape that aidl generates: a local caller gets the Stub itself, a remote one the Proxy.
 */
public interface IMediaPlayerCallback extends IInterface {

    /**
     * For a remote player this call blocks the service until the player's onTransact returns,
     * because the transaction is not one-way.
     */
    void deactivatePlayer() throws RemoteException;

    void activatePlayer() throws RemoteException;

    void unregisterPlayerDone() throws RemoteException;

    void activatePlayerDone() throws RemoteException;

    abstract class Stub extends Binder implements IMediaPlayerCallback {
        /**
         * Must equal the token the calling side writes, because enforceInterface rejects any
         * other. asInterface also uses it to find a Stub in the same process.
         */
        private static final String DESCRIPTOR = "aero.panasonic.inflight.services.ifeservice.aidl.IMediaPlayerCallback";
        /**
         * Codes follow the method order from FIRST_CALL_TRANSACTION. For example,
         * activatePlayerDone is FIRST_CALL_TRANSACTION + 3, so renumbering changes which method a
         * peer's code reaches.
         */
        static final int TRANSACTION_deactivatePlayer = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_activatePlayer = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterPlayerDone = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_activatePlayerDone = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null stays null; a local Stub is returned directly, so its methods run on the caller's
         * thread; any other binder gets a new Proxy.
         */
        public static IMediaPlayerCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMediaPlayerCallback ? (IMediaPlayerCallback) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the interface query with the descriptor before the token check, because that
            // query carries no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_deactivatePlayer: {
                    deactivatePlayer();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_activatePlayer: {
                    activatePlayer();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterPlayerDone: {
                    unregisterPlayerDone();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_activatePlayerDone: {
                    activatePlayerDone();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sends only the token and the code; call recycles the request and each method recycles
         * the empty reply.
         */
        private static final class Proxy extends BinderProxy implements IMediaPlayerCallback {

            Proxy(IBinder remote) {
                super(remote, DESCRIPTOR);
            }

            @Override
            public void deactivatePlayer() throws RemoteException {
                Parcel data = request();
                call(TRANSACTION_deactivatePlayer, data).recycle();
            }

            @Override
            public void activatePlayer() throws RemoteException {
                Parcel data = request();
                call(TRANSACTION_activatePlayer, data).recycle();
            }

            @Override
            public void unregisterPlayerDone() throws RemoteException {
                Parcel data = request();
                call(TRANSACTION_unregisterPlayerDone, data).recycle();
            }

            @Override
            public void activatePlayerDone() throws RemoteException {
                Parcel data = request();
                call(TRANSACTION_activatePlayerDone, data).recycle();
            }
        }
    }
}
