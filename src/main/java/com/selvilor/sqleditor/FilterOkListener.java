/*
 * Click handler that returns the chosen filter field and its typed value in an intent with
 * RESULT_OK, then closes the Filter screen.
 */
package com.selvilor.sqleditor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class FilterOkListener implements View.OnClickListener {
	FilterOkListener(final Filter filter2) {
		this.filter = filter2;
	}

	final Filter filter;

	@Override
	public void onClick(final View v) {
		Intent intent = new Intent();
		// One is subtracted from the spinner position, so position 0 gives -1 and position 3 gives
		// 2.
		intent.putExtra("field_index",
				filter.fieldSpinner.getSelectedItemPosition() - 1);
		intent.putExtra("value", filter.valueEditText.getText().toString());
		filter.setResult(Activity.RESULT_OK, intent);
		filter.finish();
	}
}
