/*
 * Click listener that closes the given AboutActivity on any click.
 */
package com.selvilor.sqleditor;

import android.view.View;

final class FinishOnClickListener implements View.OnClickListener {

	final AboutActivity activity;
	
	FinishOnClickListener(AboutActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		activity.finish();
	}
}
