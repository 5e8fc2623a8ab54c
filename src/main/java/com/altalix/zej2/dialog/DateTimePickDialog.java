/*
 * The constructor builds a date picker and a 24-hour time picker once and stacks them in one
 * vertical layout. Both are preset from the parsed initial string, or from the current time if the
 * string is null or DateTimeHelper.formatString returns null. dateTimePicKtv and dateTimePicKet
 * differ only in the separator that show puts between date and time when it writes the confirmed
 * choice into the view. Cancel leaves the view unchanged.
 */
package com.altalix.zej2.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.altalix.zej2.R;
import com.altalix.zej2.util.DateTimeHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间选择对话框。初始时间格式 "yyyy年MM月dd日 HH:mm"；
 * TextView 写入 "yyyy-MM-dd\nHH:mm"，EditText 写入 "yyyy-MM-dd HH:mm"
 */
public class DateTimePickDialog {
	private Context context;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private LinearLayout layout;

	public DateTimePickDialog(Context context, String initDateTime) {
		this.context = context;
		// The calendar starts at now, which is the fallback when no date was parsed.
		Calendar calendar = Calendar.getInstance();
		Date date = initDateTime == null ? null : DateTimeHelper.formatString(DateTimeHelper.FORMAT111, initDateTime);
		if (date != null) {
			calendar.setTime(date);
		}

		datePicker = new DatePicker(context);
		// Calendar.MONTH is zero-based, as DatePicker.init expects, so no adjustment is needed.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);
	}

	public void dateTimePicKtv(final TextView tv) {
		show(tv, "\n");
	}

	/**
	 * EditText extends TextView, so the same show method serves both.
	 */
	public void dateTimePicKet(final EditText et) {
		show(et, " ");
	}

	private void show(final TextView tv, final String sep) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.datetime_pick_title)
				.setView(layout)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar calendar = Calendar.getInstance();
						// Picker months are zero-based like Calendar's, so the third month arrives
						// as 2 and passes straight through. Seconds keep their current values, but
						// only minutes are shown.
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						Date date = calendar.getTime();
						tv.setText(DateTimeHelper.getDateTime(date, DateTimeHelper.FORMAT10) + sep
								+ DateTimeHelper.getDateTime(date, "HH:mm"));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
