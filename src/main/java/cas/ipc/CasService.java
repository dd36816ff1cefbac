/*
 * Client side of a Binder service that takes string messages and a callback registration.
 * asInterface returns the in-process object when the binder holds one. Otherwise it wraps the
 * binder in Proxy. Proxy writes the interface token and arguments into a Parcel and transacts with
 * code 4 for registerCallback or code 1 for sendMessage. It then reads back any exception and the
 * string result. When transact returns false and a default implementation is set, the call goes to
 * that implementation instead.
 */
package cas.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CasService extends IInterface {
    void registerCallback(CasCallback callback) throws RemoteException;
    
    String sendMessage(String message) throws RemoteException;
    
    public abstract static class Stub extends Binder implements CasService {
        public static CasService asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy, so callers must check the result.
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("org.dtvkit.inputsource.IDtvkitCas");
            if (localInterface != null && localInterface instanceof CasService) {
                return (CasService) localInterface;
            }
            return new Proxy(binder);
        }

        public static CasService getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        private static class Proxy implements CasService {
            public static CasService defaultImpl;

            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerCallback(CasCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.dtvkit.inputsource.IDtvkitCas");
                    // A null callback is sent as a null binder. Otherwise the callback's own
                    // binder crosses the process boundary, so the service can later call
                    // handleEvent on it.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _res = remote.transact(4, data, reply, 0);
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a default implementation exists, is the call redirected.
                    // In every other case readException rethrows any exception the service wrote.
                    if (_res || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().registerCallback(callback);
                        return;
                    }
                } finally {
                    // Both parcels are recycled in finally, so they are released even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public String sendMessage(String message) throws RemoteException {
                String _result = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.dtvkit.inputsource.IDtvkitCas");
                    _data.writeString(message);
                    boolean _res = remote.transact(1, _data, _reply, 0);
                    if (_res || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readString();
                    } else {
                        // The fallback's result is returned directly and nothing is read from the
                        // reply parcel.
                        _result = Stub.getDefaultImpl().sendMessage(message);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
