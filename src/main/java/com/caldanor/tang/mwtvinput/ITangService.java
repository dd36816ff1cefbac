/*
 * Defines a Binder interface through which a client registers and unregisters callback objects
 * under a package name, and sends an action with a JSON payload to get a string back. Stub decodes
 * incoming transactions by code and calls the subclass's methods. Proxy, returned by asInterface
 * for a remote binder, encodes the same calls. Callbacks travel as strong binders and are rebuilt
 * on the receiving side with ITangCallback.Stub.asInterface, so the receiver holds a callable
 * ITangCallback. Proxy and Stub must agree on codes, descriptor and argument order.
 */
package com.caldanor.tang.mwtvinput;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITangService extends IInterface {
    void registerCallback(String packageName, ITangCallback callback) throws RemoteException;
    void unRegisterCallback(String packageName, ITangCallback callback) throws RemoteException;
    String callMWApi(String action, String jsonData) throws RemoteException;
    abstract class Stub extends Binder implements ITangService {
        private static final String DESCRIPTOR = "com.caldanor.tang.mwtvinput.ITangService";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION: register is 0, unregister 1 and callMWApi
         * 2, so the numbering does not follow declaration order.
         */
        static final int TRANSACTION_callMWApi = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unRegisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITangService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A binder from this process yields the Stub directly with no marshalling; any other
            // binder gets a Proxy.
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
         * One install per process: a second call throws regardless of impl, and a null impl before
         * any install returns false.
         */
        public static boolean setDefaultImpl(ITangService impl) {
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
            // The register code is tested first; every other code goes through the switch, where
            // an unknown code falls to Binder's own handling.
            if (code != TRANSACTION_registerCallback) {
                switch (code) {
                    case TRANSACTION_unRegisterCallback:
                        data.enforceInterface(DESCRIPTOR);
                        // A null binder decodes to a null callback, because asInterface returns
                        // null for null.
                        unRegisterCallback(data.readString(), ITangCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_callMWApi:
                        data.enforceInterface(DESCRIPTOR);
                        String result = callMWApi(data.readString(), data.readString());
                        // The reply holds the no-exception marker first and the result string
                        // after it, and Proxy reads them in that order.
                        reply.writeNoException();
                        reply.writeString(result);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                    // Answers descriptor queries so a peer can confirm the interface.
                    case INTERFACE_TRANSACTION:
                        reply.writeString(DESCRIPTOR);
                        return true;
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                registerCallback(data.readString(), ITangCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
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
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(action);
                    request.writeString(jsonData);
                    // When the remote side does not handle the code and a default is installed,
                    // the result comes from that local implementation instead.
                    if (!this.mRemote.transact(TRANSACTION_callMWApi, request, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().callMWApi(action,jsonData);
                    }
                    // readException must come before readString, matching the marker that the Stub
                    // writes ahead of the result.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels are recycled on every path, including after an exception.
                    reply.recycle();
                    request.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void registerCallback(String packageName, ITangCallback callback) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(packageName);
                    // Only the callback's binder is sent; a null callback is written as a null
                    // binder, which the Stub turns back into null.
                    request.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_registerCallback, request, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerCallback(packageName,callback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public void unRegisterCallback(String packageName, ITangCallback callback) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeString(packageName);
                    // Writes the callback in the same form as registerCallback, so the receiver
                    // decodes both calls the same way.
                    request.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_unRegisterCallback, request, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unRegisterCallback(packageName,callback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation: callMWApi returns null, and register and unregister do nothing.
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
