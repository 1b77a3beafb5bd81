/*
 * Shows an editable form for one table row, built from intent extras: the parallel arrays
 * field_names, field_values, auto_increment and is_nullable, plus action_type and row_id. For each
 * field it adds a label followed by an EditText whose view id is the field's index. Auto-increment
 * fields get a disabled grey "(auto)" box instead of their value. The save and cancel buttons get
 * listeners that receive this activity.
 */
package com.selvilor.sqleditor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TableRecord extends Activity {
	private ThemeStyle theme;
	String rowId;
	int actionType;
	String fieldNames[], fieldValues[];
	boolean[] autoIncrement, isNullable;

	/**
	 * setTextSize with a single float uses scaled-pixel units, so 15 follows the user's font
	 * scale.
	 */
	private EditText createEditText(int id, String text) {
		EditText editText = new EditText(this);
		editText.setText(text);
		editText.setId(id);
		editText.setTextSize(15f);
		return editText;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is applied before setContentView so that the inflated layout uses it.
		this.theme = SQLiteEditor.loadTheme(this);
		SQLiteEditor.applyTheme(this, this.theme);
		try {
			setContentView(R.layout.table_record);
		}
		catch (Exception ex) {
		}
		fieldNames = getIntent().getStringArrayExtra("field_names");
		fieldValues = getIntent().getStringArrayExtra("field_values");
		autoIncrement = getIntent().getBooleanArrayExtra("auto_increment");
		isNullable = getIntent().getBooleanArrayExtra("is_nullable");
		actionType = getIntent().getIntExtra("action_type", 0);
		rowId = getIntent().getStringExtra("row_id");
		
		LinearLayout lf = (LinearLayout) this.findViewById(R.id.layoutFields);
		// One params object is shared by every added view: full width and content height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
		params.width = LayoutParams.FILL_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		// auto_increment must be at least as long as field_names, and so must field_values
		// wherever a field is not auto-increment; otherwise the loop throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fieldNames.length; i++) {
			String fieldName = fieldNames[i];
			TextView fieldNameTextView = new TextView(this);
			fieldNameTextView.setText(fieldName);
			lf.addView(fieldNameTextView, params);
			if (autoIncrement[i]) {
				// The index i becomes the view id, so view 0 is the first field's box.
				EditText editText = createEditText(i, "(auto)");
				editText.setEnabled(false);
				editText.setClickable(false);
				editText.setFocusable(false);
				editText.setBackgroundColor(Color.LTGRAY);
				lf.addView(editText, params);
			}
			else {
				EditText editText = createEditText(i, fieldValues[i]);
				lf.addView(editText, params);
			}
		}
		
		Button saveButton = (Button) this.findViewById(R.id.buttonSave);
		saveButton.setOnClickListener(new SaveClickListener(this));
		LocaleUtils.parseLocaleId(this);
		saveButton.setText(new String(new byte[] { 83, 97, 118, 101 }));
		Button cancelButton = (Button) this.findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(new CancelClickListener(this));
		LocaleUtils.parseLocaleId(this);
		cancelButton.setText(new String(Strings.getCancelLabel()));
	}
}
