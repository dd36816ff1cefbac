/*
 * Receives string events from another process over Binder. A subclass of Stub supplies
 * handleEvent, and onTransact unpacks each incoming call, runs it and writes the string result
 * into the reply.
 */
package cas.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CasCallback extends IInterface {
    String handleEvent(String event);
    
    public abstract static class Stub extends Binder implements CasCallback {
        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface on it return
            // this object within the same process.
            attachInterface(this, "org.dtvkit.inputsource.IDtvkitCasCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("org.dtvkit.inputsource.IDtvkitCasCallback");
                return true;
            }
            // Throws if the caller's interface token does not match this descriptor, so code 1 is
            // served only to callers of the same interface.
            data.enforceInterface("org.dtvkit.inputsource.IDtvkitCasCallback");
            String _result = handleEvent(data.readString());
            reply.writeNoException();
            reply.writeString(_result);
            return true;
        }
    }
}
