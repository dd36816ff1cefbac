package com.caldanor.tang.mwtvinput;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder service contract for callback registration and the callMWApi string call. Codes are
 * FIRST_CALL_TRANSACTION + 0, + 1 and + 2, and both sides must agree on them.
 */
public interface ITangService extends IInterface {
    void registerCallback(String packageName, ITangCallback callback) throws RemoteException;
    void unRegisterCallback(String packageName, ITangCallback callback) throws RemoteException;
    String callMWApi(String action, String jsonData) throws RemoteException;
    abstract class Stub extends Binder implements ITangService {
        private static final String DESCRIPTOR = "com.caldanor.tang.mwtvinput.ITangService";
        static final int TRANSACTION_callMWApi = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unRegisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from this process returns the local service. Any other binder is wrapped in a
         * Proxy. A null binder gives null.
         */
        public static ITangService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ITangService)) {
                return new Proxy(iBinder);
            }
            return (ITangService) queryLocalInterface;
        }

        public static ITangService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The default can be set only once; a second non-null set throws IllegalStateException. A
         * null argument returns false without storing anything.
         */
        public static boolean setDefaultImpl(ITangService iDeriveService) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iDeriveService == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iDeriveService;
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i != TRANSACTION_registerCallback) {
                switch (i) {
                    case TRANSACTION_unRegisterCallback:
                        parcel.enforceInterface(DESCRIPTOR);
                        // A null callback binder sent by the Proxy arrives here as a null
                        // ITangCallback, because asInterface(null) returns null.
                        unRegisterCallback(parcel.readString(), ITangCallback.Stub.asInterface(parcel.readStrongBinder()));
                        parcel2.writeNoException();
                        return true;
                    case TRANSACTION_callMWApi:
                        parcel.enforceInterface(DESCRIPTOR);
                        String callMWApi = callMWApi(parcel.readString(), parcel.readString());
                        // The no-exception header has to come before the result string, because
                        // the Proxy calls readException before readString.
                        parcel2.writeNoException();
                        parcel2.writeString(callMWApi);
                        return true;
                    default:
                        return super.onTransact(i, parcel, parcel2, i2);
                    // This answers descriptor queries, so a peer can check which interface this
                    // binder implements.
                    case INTERFACE_TRANSACTION:
                        parcel2.writeString(DESCRIPTOR);
                        return true;
                }
            } else {
                parcel.enforceInterface(DESCRIPTOR);
                registerCallback(parcel.readString(), ITangCallback.Stub.asInterface(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            }
        }

        private static class Proxy implements ITangService {
            public static ITangService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public String callMWApi(String action, String jsonData) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(action);
                    obtain.writeString(jsonData);
                    // The default service is used only if transact reports the code unhandled and
                    // a default was set. Otherwise a remote exception is rethrown by
                    // readException.
                    if (!this.mRemote.transact(TRANSACTION_callMWApi, obtain, obtain2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().callMWApi(action,jsonData);
                    }
                    // readException rethrows any exception the service wrote, so a failed call
                    // never returns a string.
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void registerCallback(String packageName, ITangCallback callback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(packageName);
                    // A null callback is sent as a null binder instead of failing here.
                    obtain.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_registerCallback, obtain, obtain2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerCallback(packageName,callback);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void unRegisterCallback(String packageName, ITangCallback callback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(packageName);
                    obtain.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_unRegisterCallback, obtain, obtain2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unRegisterCallback(packageName,callback);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    /**
     * No-op service: callMWApi returns null and registration calls do nothing.
     */
    class Default implements ITangService {
        public IBinder asBinder() {
            return null;
        }
        @Override
        public String callMWApi(String action, String jsonData) {
            return null;
        }
        @Override
        public void registerCallback(String packageName, ITangCallback callback) {
        }
        @Override
        public void unRegisterCallback(String packageName, ITangCallback callback) {
        }
    }
}
