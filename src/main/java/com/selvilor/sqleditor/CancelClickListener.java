/*
 * Ends the TableRecord screen with RESULT_CANCELED when its cancel button is clicked.
 */
package com.selvilor.sqleditor;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

final class CancelClickListener implements OnClickListener
{
    final TableRecord record;

    CancelClickListener(TableRecord tableRecord)
    {
        this.record = tableRecord;
    }

    public final void onClick(View view)
    {
        // The caller gets no row data.
        this.record.setResult(Activity.RESULT_CANCELED);
        // setResult comes first so the result is set before the activity finishes.
        this.record.finish();
    }
}
