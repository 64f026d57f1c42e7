// Stand-in for the appcompat-v7 library (AlertDialog): not the real library.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for appcompat-v7's AlertDialog; not the real library. Its Builder wraps the platform
 * AlertDialog.Builder and makes platform dialogs.
 */
public class AlertDialog {

	private AlertDialog() {
	}

	public static class Builder {
		private final android.app.AlertDialog.Builder mBuilder;

		public Builder(Context context) {
			mBuilder = new android.app.AlertDialog.Builder(context);
		}

		public Builder setTitle(CharSequence title) {
			mBuilder.setTitle(title);
			return this;
		}

		public Builder setView(View view) {
			mBuilder.setView(view);
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mBuilder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mBuilder.setNegativeButton(text, listener);
			return this;
		}

		/**
		 * Returns a platform dialog, so ShadowAlertDialog can find it; the library returns its own
		 * AlertDialog type.
		 */
		public android.app.AlertDialog create() {
			return mBuilder.create();
		}

		public android.app.AlertDialog show() {
			return mBuilder.show();
		}
	}
}
