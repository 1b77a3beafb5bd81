/*
 * Collects field values from the TableRecord form and returns them to the caller as RESULT_OK. The
 * intent carries the field names, the values and the row id. actionType 0 edits an existing row
 * and sends only changed fields; any other value builds a new row.
 */
package com.selvilor.sqleditor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

final class SaveClickListener implements OnClickListener
{
	final TableRecord record;

	SaveClickListener(TableRecord tableRecord)
	{
		record = tableRecord;
	}

	public final void onClick(View view)
	{
		List names = new ArrayList();
		List values = new ArrayList();
		if (record.actionType == 0)
		{
			// Existing row: only fields whose text differs from the old value
			for (int i = 0; i < record.fieldNames.length; i++)
			{
				// Each EditText's view id equals its field index, so the form must create its
				// inputs with ids 0 to n-1.
				String str = ((EditText) record.findViewById(i)).getText()
						.toString();
				// Auto-increment fields are never sent. For example, an old null value with empty
				// text is skipped, and an old "5" with text "5" is skipped too.
				if ((!record.autoIncrement[i])
						&& (((record.fieldValues[i] == null) && (str.length() > 0)) || ((record.fieldValues[i] != null) && (str
								.compareTo(record.fieldValues[i]) != 0))))
				{
					names.add(record.fieldNames[i]);
					// A cleared nullable field is sent as null. For example, old "abc" with new
					// text "" sends the name with a null value.
					if ((record.isNullable[i]) && (str.length() == 0))
						str = null;
					values.add(str);
				}
			}
		}
		else
		{
			// New row: every field except auto-increment ones and empty nullable ones
			for (int j = 0; j < record.fieldNames.length; j++)
			{
				EditText editText = (EditText) record.findViewById(j);
				// Non-nullable fields are sent even when empty; nullable ones only when they have
				// text.
				if ((!record.autoIncrement[j])
						&& ((!record.isNullable[j]) || (editText
								.getText().length() != 0)))
				{
					names.add(record.fieldNames[j]);
					values.add(editText.getText().toString());
				}
			}
		}
		Intent intent = new Intent();
		String[] nameArray = null;
		String[] valueArray = null;
		// When nothing is collected, both extras are null arrays rather than empty ones.
		if (values.size() > 0)
		{
			nameArray = (String[]) names
					.toArray(new String[names.size()]);
			valueArray = (String[]) values
					.toArray(new String[values.size()]);
		}
		intent.putExtra("new_names", nameArray);
		intent.putExtra("new_values", valueArray);
		intent.putExtra("row_id", record.rowId);
		record.setResult(Activity.RESULT_OK, intent);
		record.finish();
	}
}
