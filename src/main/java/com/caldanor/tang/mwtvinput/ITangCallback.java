/*
 * Defines a notification channel over Android Binder that carries three strings per call. Stub
 * receives transactions and passes them to a subclass's notifyData. Proxy is what asInterface
 * returns for a binder in another process; it packs the three strings into a Parcel and sends
 * them. Both sides must keep the same descriptor, transaction code and string order, or a call
 * will not decode correctly.
 */
package com.caldanor.tang.mwtvinput;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITangCallback extends IInterface {
    void notifyData(String uniqueId,String tag,String data) throws RemoteException;

    abstract class Stub extends Binder implements ITangCallback {
        private static final String DESCRIPTOR = "com.caldanor.tang.mwtvinput.ITangCallback";
        /**
         * Transaction code used by both Stub and Proxy, so both sides must agree on its value.
         */
        static final int TRANSACTION_notifyData = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITangCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A binder owned by this process returns the Stub itself, so calls skip marshalling;
            // any other binder is wrapped in a Proxy.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ITangCallback)) {
                return new Proxy(iBinder);
            }
            return (ITangCallback) queryLocalInterface;
        }

        public static ITangCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only one default can be installed per process: a second call throws even when impl is
         * null, and a null impl before any install just returns false.
         */
        public static boolean setDefaultImpl(ITangCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_notifyData) {
                switch (code) {
                    default:
                        return super.onTransact(code, data, reply, flags);
                    // Answers descriptor queries so a peer can check which interface this binder
                    // implements.
                    case INTERFACE_TRANSACTION:
                        reply.writeString(DESCRIPTOR);
                        return true;
                }
            } else {
                // Rejects a parcel whose leading interface token differs from DESCRIPTOR, before
                // any argument is read.
                data.enforceInterface(DESCRIPTOR);
                // Reads the three strings in the same order Proxy wrote them.
                notifyData(data.readString(),data.readString(),data.readString());
                reply.writeNoException();
                return true;
            }
        }

        private static class Proxy implements ITangCallback {
            public static ITangCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void notifyData(String type, String action, String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(type);
                    request.writeString(action);
                    request.writeString(data);
                    // transact returns false when the remote side does not handle the code; only
                    // then, and only if a default is installed, the call goes to that local
                    // implementation instead.
                    if (!this.mRemote.transact(TRANSACTION_notifyData, request, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().notifyData(type,action,data);
                        return;
                    }
                    // Rethrows an exception that the remote onTransact wrote into the reply; a
                    // normal reply carries only the no-exception marker.
                    reply.readException();
                } finally {
                    // Both parcels return to the pool on every path, including when an exception
                    // is thrown.
                    reply.recycle();
                    request.recycle();
                }
            }

        }
    }

    /**
     * No-op implementation whose asBinder returns null, so it cannot be passed across Binder.
     */
    class Default implements ITangCallback {
        public IBinder asBinder() {
            return null;
        }

        public void notifyData(String type,String action,String data) {
        }
    }
}
