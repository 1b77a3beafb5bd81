package com.selvilor.sqleditor;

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
        // 0 is Activity.RESULT_CANCELED, so the caller gets no row data.
        this.record.setResult(0);
        this.record.finish();
    }
}
