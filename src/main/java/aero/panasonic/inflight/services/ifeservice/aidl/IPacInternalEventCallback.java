/*
 * Delivers PAC-internal event updates as JSON strings, and a connection-reset notice, from the IFE
 * service to a client. The service calls a Proxy, which writes the interface token and the string
 * into a request and sends it through BinderProxy.call. The client's Stub checks the token, reads
 * the string and calls onPacInternalEventUpdate.
 */
package aero.panasonic.inflight.services.ifeservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The IFE service's PAC-internal events to a client, such as a logging change (core.logging.set JSON).
 * Written in the shape that aidl generates: a local caller gets the Stub itself, a remote one the Proxy.
 */
public interface IPacInternalEventCallback extends IInterface {

    /**
     * The JSON crosses as a plain string through writeString and readString, so nothing here
     * parses it and a null string arrives as null.
     */
    void onPacInternalEventUpdate(String json) throws RemoteException;

    /**
     * Carries nothing but the token, under the second code.
     */
    void onConnectionReset() throws RemoteException;

    abstract class Stub extends Binder implements IPacInternalEventCallback {
        private static final String DESCRIPTOR = "aero.panasonic.inflight.services.ifeservice.aidl.IPacInternalEventCallback";
        /**
         * Both sides must share this numbering: update is FIRST_CALL_TRANSACTION + 0 and reset is
         * + 1.
         */
        static final int TRANSACTION_onPacInternalEventUpdate = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onConnectionReset = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when the client is in the same process,
         * and otherwise a Proxy.
         */
        public static IPacInternalEventCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPacInternalEventCallback ? (IPacInternalEventCallback) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Checks the token before the string is read, so a request written for another
            // interface is rejected.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onPacInternalEventUpdate: {
                    onPacInternalEventUpdate(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onConnectionReset: {
                    onConnectionReset();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy extends BinderProxy implements IPacInternalEventCallback {

            Proxy(IBinder remote) {
                super(remote, DESCRIPTOR);
            }

            @Override
            public void onPacInternalEventUpdate(String json) throws RemoteException {
                Parcel data = request();
                data.writeString(json);
                // call recycles the request; the empty reply is recycled here once its exception
                // header has been read.
                call(TRANSACTION_onPacInternalEventUpdate, data).recycle();
            }

            @Override
            public void onConnectionReset() throws RemoteException {
                Parcel data = request();
                call(TRANSACTION_onConnectionReset, data).recycle();
            }
        }
    }
}
