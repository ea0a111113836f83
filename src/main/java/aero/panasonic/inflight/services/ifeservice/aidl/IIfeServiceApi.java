/*
 * Declares the calls a client makes to the IFE service and carries them over a binder. A Proxy
 * writes each call's arguments after the interface token, BinderProxy.call sends them and waits
 * for the reply, and the Stub's onTransact reads the same arguments in the same order and calls
 * the service's implementation. The two sides agree only through DESCRIPTOR, the numbered
 * transaction codes and the argument order, so any change must be made in the Stub and the Proxy
 * together and on both ends of the connection. Callback interfaces cross as binders and are turned
 * back into interfaces by their own Stub.asInterface.
 */
package aero.panasonic.inflight.services.ifeservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The aircraft's IFE system service: PAC-internal (logging) events, system-event subscriptions,
 * the registration and activation of media players, and its internal services by name.
 * Written in the shape that aidl generates: a local caller gets the Stub itself, a remote one the Proxy.
 */
public interface IIfeServiceApi extends IInterface {

    /**
     * Pairs a client id with a callback for PAC-internal events. A null callback crosses as a null
     * binder and reaches the service as null, because asInterface returns null for it.
     */
    void registerPacInternalEvent(int clientId, IPacInternalEventCallback callback) throws RemoteException;

    void unregisterPacInternalEvent(int clientId) throws RemoteException;

    void subscribeLoggingUpdateEvent(int clientId) throws RemoteException;

    void unsubscribeLoggingUpdateEvent(int clientId) throws RemoteException;

    /**
     * Returns whatever binder the service writes for the name, as a raw IBinder the caller must
     * wrap itself; a null binder comes back as null.
     */
    IBinder requestService(String name) throws RemoteException;

    /**
     * The event list crosses through writeList and readArrayList, so each element carries its own
     * type tag and is read back as an Integer. instanceId and then the callback follow the list,
     * in that order.
     */
    void subscribe(List<Integer> events, int instanceId, ISystemEventCallback callback) throws RemoteException;

    /**
     * Sends the same three values in the same layout as subscribe, under its own code.
     */
    void unsubscribe(List<Integer> events, int instanceId, ISystemEventCallback callback) throws RemoteException;

    /**
     * Writes the callback binder first, then instanceId, then playerType, which is the reverse of
     * subscribe's layout; the Stub reads them in that same order.
     */
    void register(IMediaPlayerCallback callback, int instanceId, int playerType) throws RemoteException;

    void unregisterPlayer(int instanceId) throws RemoteException;

    void activatePlayer(int instanceId) throws RemoteException;

    void deactivatePlayerDone(int instanceId) throws RemoteException;

    void updatePlayerBWStatus(int instanceId) throws RemoteException;

    /**
     * The boolean crosses as an int, 1 for true and 0 for false, and the Stub treats any nonzero
     * int as true.
     */
    List<String> getPlayerTypes(int playerType, int requestedType, boolean stopping) throws RemoteException;

    abstract class Stub extends Binder implements IIfeServiceApi {
        /**
         * The token every Proxy request writes through BinderProxy.request and that
         * enforceInterface checks; it is also the key for attachInterface and queryLocalInterface.
         * A different string on either side makes every call fail the token check.
         */
        private static final String DESCRIPTOR = "aero.panasonic.inflight.services.ifeservice.aidl.IIfeServiceApi";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in method order and are the only way a peer
         * names a method. For example, getPlayerTypes is FIRST_CALL_TRANSACTION + 12, so inserting
         * a method before it would send an older peer's call to the wrong method.
         */
        static final int TRANSACTION_registerPacInternalEvent = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterPacInternalEvent = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_subscribeLoggingUpdateEvent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_unsubscribeLoggingUpdateEvent = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_requestService = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_subscribe = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_unsubscribe = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_unregisterPlayer = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_activatePlayer = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_deactivatePlayerDone = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_updatePlayerBWStatus = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getPlayerTypes = IBinder.FIRST_CALL_TRANSACTION + 12;

        /**
         * attachInterface registers this object under DESCRIPTOR, which is what lets asInterface
         * in the same process find it and skip the Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the Stub itself when the binder is local, and otherwise
         * a new Proxy around the binder, so each remote lookup allocates a fresh Proxy.
         */
        public static IIfeServiceApi asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IIfeServiceApi ? (IIfeServiceApi) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface query carries no token, so it is answered with the descriptor before
            // enforceInterface would read one.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Reads the token the Proxy wrote first and rejects a request whose token differs,
            // before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_registerPacInternalEvent: {
                    // Reads the client id and then the binder, matching the order in which the
                    // Proxy writes them.
                    registerPacInternalEvent(data.readInt(), IPacInternalEventCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterPacInternalEvent: {
                    unregisterPacInternalEvent(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_subscribeLoggingUpdateEvent: {
                    subscribeLoggingUpdateEvent(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unsubscribeLoggingUpdateEvent: {
                    unsubscribeLoggingUpdateEvent(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestService: {
                    IBinder result = requestService(data.readString());
                    // The exception header goes before the result because BinderProxy.call reads
                    // it first; the reply is therefore [no exception][binder], read back in that
                    // order by requestService.
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
                case TRANSACTION_subscribe: {
                    // Integer's class loader is passed so readArrayList can rebuild the elements
                    // that writeList tagged.
                    subscribe(data.readArrayList(Integer.class.getClassLoader()), data.readInt(), ISystemEventCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unsubscribe: {
                    unsubscribe(data.readArrayList(Integer.class.getClassLoader()), data.readInt(), ISystemEventCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_register: {
                    register(IMediaPlayerCallback.Stub.asInterface(data.readStrongBinder()), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterPlayer: {
                    unregisterPlayer(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_activatePlayer: {
                    activatePlayer(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deactivatePlayerDone: {
                    deactivatePlayerDone(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updatePlayerBWStatus: {
                    updatePlayerBWStatus(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPlayerTypes: {
                    // Three ints in the order the Proxy wrote them; a nonzero third int becomes
                    // true.
                    List<String> result = getPlayerTypes(data.readInt(), data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    // Written as a string list and read by the Proxy with createStringArrayList,
                    // so a null list comes back as null.
                    reply.writeStringList(result);
                    return true;
                }
                default:
                    // Codes not listed here go to Binder's own handling, which returns false for
                    // codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Each method builds a request that already holds the token, writes its arguments in the
         * order the Stub reads them, and passes the request to call, which sends it and always
         * recycles it. The method then recycles the reply it gets back.
         */
        private static final class Proxy extends BinderProxy implements IIfeServiceApi {

            Proxy(IBinder remote) {
                super(remote, DESCRIPTOR);
            }

            @Override
            public void registerPacInternalEvent(int clientId, IPacInternalEventCallback callback) throws RemoteException {
                Parcel data = request();
                data.writeInt(clientId);
                // A null callback is written as a null binder so the Stub's asInterface yields
                // null instead of a Proxy.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_registerPacInternalEvent, data).recycle();
            }

            @Override
            public void unregisterPacInternalEvent(int clientId) throws RemoteException {
                Parcel data = request();
                data.writeInt(clientId);
                call(TRANSACTION_unregisterPacInternalEvent, data).recycle();
            }

            @Override
            public void subscribeLoggingUpdateEvent(int clientId) throws RemoteException {
                Parcel data = request();
                data.writeInt(clientId);
                call(TRANSACTION_subscribeLoggingUpdateEvent, data).recycle();
            }

            @Override
            public void unsubscribeLoggingUpdateEvent(int clientId) throws RemoteException {
                Parcel data = request();
                data.writeInt(clientId);
                call(TRANSACTION_unsubscribeLoggingUpdateEvent, data).recycle();
            }

            @Override
            public IBinder requestService(String name) throws RemoteException {
                Parcel data = request();
                data.writeString(name);
                Parcel reply = call(TRANSACTION_requestService, data);
                // call has already read the exception header, so the next value in the reply is
                // the binder.
                IBinder result = reply.readStrongBinder();
                reply.recycle();
                return result;
            }

            @Override
            public void subscribe(List<Integer> events, int instanceId, ISystemEventCallback callback) throws RemoteException {
                Parcel data = request();
                data.writeList(events);
                data.writeInt(instanceId);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_subscribe, data).recycle();
            }

            @Override
            public void unsubscribe(List<Integer> events, int instanceId, ISystemEventCallback callback) throws RemoteException {
                Parcel data = request();
                data.writeList(events);
                data.writeInt(instanceId);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_unsubscribe, data).recycle();
            }

            @Override
            public void register(IMediaPlayerCallback callback, int instanceId, int playerType) throws RemoteException {
                Parcel data = request();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                data.writeInt(instanceId);
                data.writeInt(playerType);
                call(TRANSACTION_register, data).recycle();
            }

            @Override
            public void unregisterPlayer(int instanceId) throws RemoteException {
                Parcel data = request();
                data.writeInt(instanceId);
                call(TRANSACTION_unregisterPlayer, data).recycle();
            }

            @Override
            public void activatePlayer(int instanceId) throws RemoteException {
                Parcel data = request();
                data.writeInt(instanceId);
                call(TRANSACTION_activatePlayer, data).recycle();
            }

            @Override
            public void deactivatePlayerDone(int instanceId) throws RemoteException {
                Parcel data = request();
                data.writeInt(instanceId);
                call(TRANSACTION_deactivatePlayerDone, data).recycle();
            }

            @Override
            public void updatePlayerBWStatus(int instanceId) throws RemoteException {
                Parcel data = request();
                data.writeInt(instanceId);
                call(TRANSACTION_updatePlayerBWStatus, data).recycle();
            }

            @Override
            public List<String> getPlayerTypes(int playerType, int requestedType, boolean stopping) throws RemoteException {
                Parcel data = request();
                data.writeInt(playerType);
                data.writeInt(requestedType);
                data.writeInt(stopping ? 1 : 0);
                Parcel reply = call(TRANSACTION_getPlayerTypes, data);
                // Reads the list written by writeStringList, then recycles the reply, since the
                // list no longer depends on it.
                List<String> result = reply.createStringArrayList();
                reply.recycle();
                return result;
            }
        }
    }
}
