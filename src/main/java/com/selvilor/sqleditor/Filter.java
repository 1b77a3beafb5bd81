/*
 * Shows a filter form: a spinner of field names taken from the "field_names" extra and a text box
 * prefilled from the "value" extra. OK and Cancel clicks are handled by FilterOkListener and
 * FilterCancelListener. The theme is applied before setContentView so the layout inflates with it.
 */
package com.selvilor.sqleditor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class Filter extends Activity {

	private String fieldNames[];
	Spinner fieldSpinner = null;
	EditText valueEditText = null;
	private ThemeStyle theme;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		theme = SQLiteEditor.loadTheme(this);		
		SQLiteEditor.applyTheme(this, theme);
		try {
			// An exception from inflating the layout is printed and otherwise ignored.
			setContentView(R.layout.filter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		fieldNames = getIntent().getStringArrayExtra("field_names");
		// -1 means no field is preselected, and the spinner keeps its default first entry.
		int currentSelection = getIntent().getIntExtra("current_selection", -1);
		String value = getIntent().getStringExtra("value");

		// Set values for the Spinner.
		fieldSpinner = (Spinner) findViewById(R.id.fieldList);
		ArrayAdapter<String> adapter = null;
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, fieldNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fieldSpinner.setAdapter(adapter);
		if (currentSelection != -1) {
			fieldSpinner.setSelection(currentSelection);
		}

		valueEditText = (EditText) findViewById(R.id.filterValue);
		valueEditText.setText(value);

		Button OKbutton = (Button) findViewById(R.id.buttonOK);
		OKbutton.setOnClickListener(new FilterOkListener(this));
		LocaleUtils.parseLocaleId(this);
		OKbutton.setText(new String(Strings.getOkLabel()));

		Button cancelButton = (Button) findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(new FilterCancelListener(this));
		LocaleUtils.parseLocaleId(this);
		cancelButton
				.setText(new String(Strings.getCancelLabel()));

		TextView fieldsTitle = (TextView) findViewById(R.id.filter_fields);
		LocaleUtils.parseLocaleId(this);
		fieldsTitle.setText(new String(new byte[] { 70, 105, 101, 108, 100, 58 }));

		TextView valueTitle = (TextView) findViewById(R.id.filter_value_title);
		LocaleUtils.parseLocaleId(this);
		valueTitle.setText(new String(new byte[] { 67, 111, 110, 116, 97, 105, 110, 115, 58 }));
	}
}
