/*
 * Carries system-event notices from the IFE service to a subscriber: batches of EventDetail
 * values, confirmations of subscribe and unsubscribe, and direct decompression and PA status
 * changes. onSystemEvent sends its list with writeTypedList, so each element writes only its event
 * ordinal and state. The Stub rebuilds each element with EventDetail.CREATOR, which picks the
 * subclass from the event, so a subclass survives the trip only because CREATOR maps its event
 * back to it. The other calls send a single int or nothing after the token.
 */
package aero.panasonic.inflight.services.ifeservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The IFE service to a client that subscribed to system events (PA, decompression, network,
 * weight on wheels).
 * Written in the shape that aidl generates: a local caller gets the Stub itself, a remote one the Proxy.
 */
public interface ISystemEventCallback extends IInterface {

    /**
     * For a remote subscriber the elements arrive as new objects. For example, a
     * WeightOnWheelsEventDetail with state true crosses as its ordinal and 1, and is rebuilt as a
     * WeightOnWheelsEventDetail whose getState is true.
     */
    void onSystemEvent(List<EventDetail> events) throws RemoteException;

    void onSubscribeDone() throws RemoteException;

    void onUnsubscribeDone() throws RemoteException;

    /**
     * Crosses as 1 or 0, and the Stub reads any nonzero int as true.
     */
    void onDecompressionStatusChanged(boolean status) throws RemoteException;

    /**
     * The PA status crosses as a raw int, unlike the boolean decompression status, matching the
     * int state of FlightDataPAEventDetail.
     */
    void onPaStatusChanged(int status) throws RemoteException;

    abstract class Stub extends Binder implements ISystemEventCallback {
        /**
         * The token the service's Proxy writes and enforceInterface checks; a mismatch on either
         * side fails every call.
         */
        private static final String DESCRIPTOR = "aero.panasonic.inflight.services.ifeservice.aidl.ISystemEventCallback";
        /**
         * The five codes follow the method order from FIRST_CALL_TRANSACTION, with
         * onPaStatusChanged at + 4; both ends must use the same numbering.
         */
        static final int TRANSACTION_onSystemEvent = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onSubscribeDone = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onUnsubscribeDone = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onDecompressionStatusChanged = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onPaStatusChanged = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISystemEventCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISystemEventCallback ? (ISystemEventCallback) local : new Proxy(obj);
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
                case TRANSACTION_onSystemEvent: {
                    // createTypedArrayList calls EventDetail.CREATOR for each element, which
                    // returns the subclass for PA, decompression, network and weight-on-wheels
                    // events and a plain EventDetail for any other event.
                    onSystemEvent(data.createTypedArrayList(EventDetail.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSubscribeDone: {
                    onSubscribeDone();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onUnsubscribeDone: {
                    onUnsubscribeDone();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDecompressionStatusChanged: {
                    // Mirrors the Proxy, which writes the status as 1 or 0.
                    onDecompressionStatusChanged(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPaStatusChanged: {
                    onPaStatusChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy extends BinderProxy implements ISystemEventCallback {

            Proxy(IBinder remote) {
                super(remote, DESCRIPTOR);
            }

            @Override
            public void onSystemEvent(List<EventDetail> events) throws RemoteException {
                Parcel data = request();
                // writeTypedList calls each element's writeToParcel, so only the event ordinal and
                // state are sent; fields a subclass might add would not cross.
                data.writeTypedList(events);
                call(TRANSACTION_onSystemEvent, data).recycle();
            }

            @Override
            public void onSubscribeDone() throws RemoteException {
                Parcel data = request();
                call(TRANSACTION_onSubscribeDone, data).recycle();
            }

            @Override
            public void onUnsubscribeDone() throws RemoteException {
                Parcel data = request();
                call(TRANSACTION_onUnsubscribeDone, data).recycle();
            }

            @Override
            public void onDecompressionStatusChanged(boolean status) throws RemoteException {
                Parcel data = request();
                data.writeInt(status ? 1 : 0);
                call(TRANSACTION_onDecompressionStatusChanged, data).recycle();
            }

            @Override
            public void onPaStatusChanged(int status) throws RemoteException {
                Parcel data = request();
                data.writeInt(status);
                // The int is passed through unchanged, so values other than 0 and 1 reach the
                // subscriber as they are.
                call(TRANSACTION_onPaStatusChanged, data).recycle();
            }
        }
    }
}
