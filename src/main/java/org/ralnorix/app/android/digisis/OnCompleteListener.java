/*
 * A single-method callback that hands an Android Message to its implementer.
 */
package org.ralnorix.app.android.digisis;

import android.os.Message;

public interface OnCompleteListener {
	public void onComplete(Message msg);
}
