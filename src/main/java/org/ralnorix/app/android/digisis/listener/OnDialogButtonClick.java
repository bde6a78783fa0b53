/*
 * Single-method callback that receives the View clicked in a dialog; implementers supply the
 * reaction.
 */
package org.ralnorix.app.android.digisis.listener;

import android.view.View;

public interface OnDialogButtonClick {
	public void onDialogButtonClick(View view); 
}
