/*
 * Carries the four pay-per-view calls between an app and the IFE data service across Binder.
 * Stub.asInterface returns the local object or wraps the binder in a Proxy; Proxy writes each
 * call's arguments into a Parcel in a fixed order under a transaction code, and Stub.onTransact
 * reads them back in the same order and calls the implementation. The owner id ties requests and
 * cancellations to the callback registered under it.
 */
package aero.panasonic.inflight.services.ifedataservice.aidl;

import aero.panasonic.inflight.services.ifeservice.aidl.BinderProxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The IFE data service's pay-per-view side: requests are answered later through the owner's
 * IPayPerViewCallback, under the request id that sendPayPerViewRequest returns.
 * Written in the shape that aidl generates: a local caller gets the Stub itself, a remote one the Proxy.
 */
public interface IDataApi extends IInterface {

    void registerPayPerView(IPayPerViewCallback callback, int ownerId) throws RemoteException;

    String sendPayPerViewRequest(PayPerViewRequestParcelable request, int ownerId) throws RemoteException;

    void cancelPayPerViewRequest(int ownerId, String requestId) throws RemoteException;

    void unregisterPayPerView(int ownerId) throws RemoteException;

    abstract class Stub extends Binder implements IDataApi {
        private static final String DESCRIPTOR = "aero.panasonic.inflight.services.ifedataservice.aidl.IDataApi";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order; Proxy and Stub must
         * use the same numbers, so reordering them changes what each side of a call understands.
         */
        static final int TRANSACTION_registerPayPerView = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_sendPayPerViewRequest = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_cancelPayPerViewRequest = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_unregisterPayPerView = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface in asInterface
            // finds it for a caller in the same process and no parceling takes place.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDataApi asInterface(IBinder obj) {
            // A null binder gives a null interface, not a Proxy.
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDataApi ? (IDataApi) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before enforceInterface, since it asks for the
            // descriptor rather than carrying it.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Throws SecurityException if the parcel was written for another interface.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_registerPayPerView: {
                    // Arguments are read in the order the Proxy wrote them: callback binder first,
                    // then owner id.
                    registerPayPerView(IPayPerViewCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendPayPerViewRequest: {
                    // The first int is the marker that writeParcelable writes: 0 means a null
                    // request, anything else means the request's fields follow; Java evaluates
                    // arguments left to right, so the owner id is read after the request.
                    String result = sendPayPerViewRequest(data.readInt() != 0 ? PayPerViewRequestParcelable.CREATOR.createFromParcel(data) : null, data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_cancelPayPerViewRequest: {
                    // Owner id then request id, the order cancelPayPerViewRequest in the Proxy
                    // writes.
                    cancelPayPerViewRequest(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterPayPerView: {
                    unregisterPayPerView(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy extends BinderProxy implements IDataApi {

            Proxy(IBinder remote) {
                super(remote, DESCRIPTOR);
            }

            /**
             * Writes 1 followed by the object's fields, or 0 alone for null, which the Stub reads
             * back as null.
             */
            private static void writeParcelable(Parcel data, android.os.Parcelable value) {
                data.writeInt(value != null ? 1 : 0);
                if (value != null) {
                    value.writeToParcel(data, 0);
                }
            }

            @Override
            public void registerPayPerView(IPayPerViewCallback callback, int ownerId) throws RemoteException {
                Parcel data = request();
                // A null callback sends a null binder, which asInterface on the receiving side
                // turns back into null.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                data.writeInt(ownerId);
                call(TRANSACTION_registerPayPerView, data).recycle();
            }

            @Override
            public String sendPayPerViewRequest(PayPerViewRequestParcelable request, int ownerId) throws RemoteException {
                Parcel data = request();
                writeParcelable(data, request);
                data.writeInt(ownerId);
                // The reply's string is the request id that the later IPayPerViewCallback answer
                // carries; it is read out before the reply is recycled.
                Parcel reply = call(TRANSACTION_sendPayPerViewRequest, data);
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            @Override
            public void cancelPayPerViewRequest(int ownerId, String requestId) throws RemoteException {
                Parcel data = request();
                data.writeInt(ownerId);
                data.writeString(requestId);
                call(TRANSACTION_cancelPayPerViewRequest, data).recycle();
            }

            @Override
            public void unregisterPayPerView(int ownerId) throws RemoteException {
                Parcel data = request();
                data.writeInt(ownerId);
                call(TRANSACTION_unregisterPayPerView, data).recycle();
            }
        }
    }
}
