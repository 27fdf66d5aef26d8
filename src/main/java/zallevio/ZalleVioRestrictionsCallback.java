package zallevio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Callback binder handed to ZalleVioRestrictionsService.registerCallback.
 */
public interface ZalleVioRestrictionsCallback extends IInterface {

	abstract class Stub extends Binder implements ZalleVioRestrictionsCallback {

		private static final String INTERFACE_DESCRIPTOR = "androidx.core.app.unusedapprestrictions.IZalleVioRestrictionsBackportCallback";

		public Stub() {
			attachInterface(this, INTERFACE_DESCRIPTOR);
		}

		/**
		 * The local object when the binder lives in this process, otherwise a proxy for the remote one.
		 */
		public static ZalleVioRestrictionsCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(INTERFACE_DESCRIPTOR);
			if (local instanceof ZalleVioRestrictionsCallback) {
				return (ZalleVioRestrictionsCallback) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class Proxy implements ZalleVioRestrictionsCallback {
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
