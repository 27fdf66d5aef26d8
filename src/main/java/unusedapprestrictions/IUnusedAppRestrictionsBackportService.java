/*
 * Binder interface with one remote call, registerCallback; Stub is the receiving side and attaches
 * itself under the descriptor string so local lookups can return it directly.
 */
package unusedapprestrictions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUnusedAppRestrictionsBackportService extends IInterface {

	void registerCallback(IUnusedAppRestrictionsBackportCallback callback) throws RemoteException;

	abstract class Stub extends Binder implements IUnusedAppRestrictionsBackportService {

		private static final String INTERFACE_DESCRIPTOR = "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService";

		public Stub() {
			attachInterface(this, INTERFACE_DESCRIPTOR);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Codes in the call range must carry the matching interface token;
			// INTERFACE_TRANSACTION answers with the descriptor, FIRST_CALL_TRANSACTION reads a
			// strong binder and passes it on wrapped as a callback, and other codes go to Binder.
			if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
				data.enforceInterface(INTERFACE_DESCRIPTOR);
			}
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(INTERFACE_DESCRIPTOR);
				return true;
			case FIRST_CALL_TRANSACTION:
				registerCallback(IUnusedAppRestrictionsBackportCallback.Stub.asInterface(data.readStrongBinder()));
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
