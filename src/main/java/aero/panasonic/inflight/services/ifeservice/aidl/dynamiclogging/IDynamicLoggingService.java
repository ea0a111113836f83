/*
 * Answers a single cross-process call, getLogLevel. A server subclasses Stub and implements
 * getLogLevel. A client passes the IBinder it received to Stub.asInterface, which returns the Stub
 * itself when the binder is in the same process and otherwise wraps it in a Proxy. The Proxy sends
 * TRANSACTION_getLogLevel, and Stub.onTransact checks the interface token, runs getLogLevel and
 * replies with an int.
 */
package aero.panasonic.inflight.services.ifeservice.aidl.dynamiclogging;

import aero.panasonic.inflight.services.ifeservice.aidl.BinderProxy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The IFE service's internal logging service: the log level in force, as a Log.LOG_LEVEL ordinal.
 * Written in the shape that aidl generates: a local caller gets the Stub itself, a remote one the Proxy.
 */
public interface IDynamicLoggingService extends IInterface {

    int getLogLevel() throws RemoteException;

    abstract class Stub extends Binder implements IDynamicLoggingService {
        /**
         * This is the interface token, and both ends must use the same string: enforceInterface
         * throws a SecurityException when the caller's token differs.
         */
        private static final String DESCRIPTOR = "aero.panasonic.inflight.services.ifeservice.aidl.dynamiclogging.IDynamicLoggingService";
        static final int TRANSACTION_getLogLevel = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object within the
            // process, so asInterface returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDynamicLoggingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDynamicLoggingService ? (IDynamicLoggingService) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query is answered before enforceInterface, because that
            // request carries no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getLogLevel: {
                    int result = getLogLevel();
                    // The reply is laid out as the no-exception header first and the int result
                    // after it.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    // Codes not handled here fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy extends BinderProxy implements IDynamicLoggingService {

            Proxy(IBinder remote) {
                super(remote, DESCRIPTOR);
            }

            @Override
            public int getLogLevel() throws RemoteException {
                Parcel data = request();
                Parcel reply = call(TRANSACTION_getLogLevel, data);
                int result = reply.readInt();
                // The result is read out before the reply parcel is recycled, since the parcel
                // must not be used afterwards.
                reply.recycle();
                return result;
            }
        }
    }
}
