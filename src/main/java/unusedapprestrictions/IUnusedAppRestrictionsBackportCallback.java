/*
 * Binder callback type whose Stub attaches itself under the descriptor string, and whose
 * asInterface turns a binder from another caller into this type. A same-process object found by
 * queryLocalInterface is returned as is, and any other binder is wrapped in Proxy.
 */
package unusedapprestrictions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Callback binder handed to IUnusedAppRestrictionsBackportService.registerCallback.
 */
public interface IUnusedAppRestrictionsBackportCallback extends IInterface {

	abstract class Stub extends Binder implements IUnusedAppRestrictionsBackportCallback {

		private static final String INTERFACE_DESCRIPTOR = "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback";

		public Stub() {
			// Registering under the descriptor is what lets asInterface return this object, not a
			// Proxy, to callers in the same process.
			attachInterface(this, INTERFACE_DESCRIPTOR);
		}

		/**
		 * The local object when the binder lives in this process, otherwise a proxy for the remote one.
		 */
		public static IUnusedAppRestrictionsBackportCallback asInterface(IBinder obj) {
			if (obj == null) {
				// A null binder gives null rather than a Proxy around null.
				return null;
			}
			IInterface local = obj.queryLocalInterface(INTERFACE_DESCRIPTOR);
			if (local instanceof IUnusedAppRestrictionsBackportCallback) {
				return (IUnusedAppRestrictionsBackportCallback) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Proxy only keeps the remote binder and declares no calls of its own, so asBinder hands
		 * that binder back.
		 */
		private static class Proxy implements IUnusedAppRestrictionsBackportCallback {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}
		}
	}
}
