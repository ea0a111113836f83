/*
 * Carries the IFE data service's answer to a pay-per-view request back to the app across Binder,
 * in the same Stub and Proxy shape as IDataApi: the service holds a Proxy and calls one of the two
 * methods per answer, and the app's Stub subclass receives it in onTransact. Each answer names the
 * request id that IDataApi.sendPayPerViewRequest returned, which is how the app matches it to its
 * request.
 */
package aero.panasonic.inflight.services.ifedataservice.aidl;

import aero.panasonic.inflight.services.ifeservice.aidl.BinderProxy;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The IFE data service's answer to a pay-per-view request: the response JSON under "data_response",
 * or a DataError id.
 * Written in the shape that aidl generates: a local caller gets the Stub itself, a remote one the Proxy.
 */
public interface IPayPerViewCallback extends IInterface {

    void onPayPerViewRequestSuccess(String requestId, Bundle response) throws RemoteException;

    void onPayPerViewRequestError(String requestId, int errorId, String message) throws RemoteException;

    abstract class Stub extends Binder implements IPayPerViewCallback {
        private static final String DESCRIPTOR = "aero.panasonic.inflight.services.ifedataservice.aidl.IPayPerViewCallback";
        /**
         * Success is code FIRST_CALL_TRANSACTION and error the next one; both sides must keep this
         * numbering.
         */
        static final int TRANSACTION_onPayPerViewRequestSuccess = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onPayPerViewRequestError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Lets asInterface hand an in-process caller this object directly, without parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPayPerViewCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPayPerViewCallback ? (IPayPerViewCallback) local : new Proxy(obj);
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
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onPayPerViewRequestSuccess: {
                    // The int after the request id is the null marker: 0 gives a null response
                    // bundle, anything else means the Bundle's contents follow.
                    onPayPerViewRequestSuccess(data.readString(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPayPerViewRequestError: {
                    // Request id, error id, message: the order the Proxy writes them in, each read
                    // left to right.
                    onPayPerViewRequestError(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Any other code goes to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy extends BinderProxy implements IPayPerViewCallback {

            Proxy(IBinder remote) {
                super(remote, DESCRIPTOR);
            }

            /**
             * Writes 1 and the object's fields, or 0 alone for null, matching the marker check in
             * onTransact.
             */
            private static void writeParcelable(Parcel data, android.os.Parcelable value) {
                data.writeInt(value != null ? 1 : 0);
                if (value != null) {
                    value.writeToParcel(data, 0);
                }
            }

            @Override
            public void onPayPerViewRequestSuccess(String requestId, Bundle response) throws RemoteException {
                Parcel data = request();
                data.writeString(requestId);
                // A null response is sent as the marker 0 and arrives as a null Bundle.
                writeParcelable(data, response);
                call(TRANSACTION_onPayPerViewRequestSuccess, data).recycle();
            }

            @Override
            public void onPayPerViewRequestError(String requestId, int errorId, String message) throws RemoteException {
                Parcel data = request();
                data.writeString(requestId);
                data.writeInt(errorId);
                data.writeString(message);
                // The reply carries nothing for this call and is only recycled.
                call(TRANSACTION_onPayPerViewRequestError, data).recycle();
            }
        }
    }
}
