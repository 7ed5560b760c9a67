/*
 * Wraps a DateTimePicker in an alert dialog that keeps the chosen slot as a "day hour:minute"
 * string and hands it to a registered listener when the positive button is pressed. The picker's
 * change callback rewrites mDate and the title, and onClick reads mDate. The value passed on is
 * therefore whatever the last change produced, or the first date at 00:00 if nothing changed.
 */
package cn.bj.dxh.testdriveruser.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import cn.bj.dxh.testdriveruser.R;

import java.util.List;
import java.util.Map;

public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
	
	private DateTimePicker mDateTimePicker;
	private OnDateTimeSetListener mOnDateTimeSetListener;
	private String mDate;
	private Context context;
	/**
	 * Text of the "time full" resource; picker labels that contain it mark a slot that is already
	 * booked, and onClick checks whether mDate ends with it.
	 */
	private String status = "";
	private String ch_minute ="";
	private String ch_hour = "";
	private String ch_day = "";
	private List<List<Map<String, String>>> times;

	public DateTimePickerDialog(Context context, String[] dates, List<List<Map<String, String>>> times,String[] wholeDates) {
		super(context);
		this.context = context;
		status = context.getResources().getString(R.string.booking_car_time_full);
		ch_hour = context.getResources().getString(R.string.booking_car_time_hour);
		ch_minute = context.getResources().getString(R.string.booking_car_time_minute);
		ch_day = context.getResources().getString(R.string.booking_car_time_day);
		// Requires dates to hold at least one entry; an empty array throws here.
		mDate =  dates[0]+" 00:00";
		this.times = times;
		mDateTimePicker = new DateTimePicker(context,dates,times,wholeDates);
		setView(mDateTimePicker);
		mDateTimePicker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
			
			@Override
			public void onDateTimeChanged(DateTimePicker view, String selectday, String hour,
					String minute, String wholeDay) {
				// Only labels that contain the full-status text get the hour suffix removed and a
				// colon appended; other labels are joined unchanged.
				if(hour.indexOf(status)>=0){
					hour = hour.replace(ch_hour, "")+":";
				}
				if(minute.indexOf(status)>=0){
					minute = minute.replace(ch_minute, "");
				}
				updateTitle(selectday+" "+hour+minute);
				// A day label that contains the full-status text is kept as is; otherwise the full
				// date from wholeDay is stored, so mDate can differ from the shown title.
				if(selectday.indexOf(status)>=0){
					mDate = selectday + " "+hour+minute;
				}else{
					mDate = wholeDay+" "+hour+minute;
				}
				
			}
		});
		

		setButton("设置", this);
		setButton2("取消", (DialogInterface.OnClickListener) null);
		updateTitle("选择预约时间");
	}
	
	
	private void updateTitle(String date) {
		setTitle(date);
	}
	
	public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
		mOnDateTimeSetListener = callBack;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// After the toast, the listener below is still called with the same mDate.
		if(mDate ==null || mDate.endsWith(status)){
			Toast.makeText(context, "请指定一个未被预约的时间段", Toast.LENGTH_LONG).show();
		}
		if (mOnDateTimeSetListener != null) {
			mOnDateTimeSetListener.OnDateTimeSet(this, mDate);
		}
	}

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, String date);
	}
}
