/*
 * Click handler that closes the Filter screen and reports RESULT_CANCELED, with no intent.
 */
package com.selvilor.sqleditor;

import android.app.Activity;
import android.view.View;

final class FilterCancelListener implements View.OnClickListener {

	FilterCancelListener(final Filter filter2) {
		this.filter = filter2;
	}

	final Filter filter;

	@Override
	public void onClick(final View v) {
		// The result is set before finish() so the caller receives it.
		filter.setResult(Activity.RESULT_CANCELED);
		filter.finish();
	}
}
