/*
 * Shows a DatePicker with a confirm button, both built in code. Confirming sets RESULT_OK with the
 * picked date as "datetime" and finishes. The "type" extra is only logged.
 */
package com.zenvarex.qunawan.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.zenvarex.qunawan.R;

/*******************************************************************************
 * 描述：日期选择。读入"type"，确定后返回RESULT_OK及"datetime"（yyyy-MM-dd）
 ******************************************************************************/
public class DateSelector extends Activity {

	private static final String TAG = "DateSelector";
	private DatePicker datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate type>>>>>>" + getIntent().getIntExtra("type", 0));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(this);
		layout.addView(datePicker);
		Button btnOk = new Button(this);
		btnOk.setText(R.string.menuConfirm);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// DatePicker months run from 0, hence the + 1: year 2024, month 2, day 5 becomes
				// "2024-03-05".
				data.putExtra("datetime", String.format("%04d-%02d-%02d", datePicker.getYear(),
						datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
				// Leaving without confirming keeps the default cancelled result, so the caller
				// receives no date.
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(btnOk);
		setContentView(layout);
	}
}
