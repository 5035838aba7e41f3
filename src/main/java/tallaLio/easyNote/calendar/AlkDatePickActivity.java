/*
 * Dialog-style activity that lets the user pick a year and month, and optionally a day, then hands
 * the choice to a statically registered date listener. The caller registers the listeners with
 * setListener and starts the activity with YEAR, MONTH, DAY and SHOW_MODE extras. onCreate seeds
 * both the picker and a preview line from those extras and starts the open animation. Each change
 * in the picker updates the stored fields and redraws the preview. The confirm button runs the
 * close animation, and only when that animation ends is the picker's date read and sent on.
 */
package tallaLio.easyNote.calendar;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetra.view.AlkDatePickView;
import com.privetra.view.AlkTranslateDlg;
import com.privetra.view.AlkTranslateDlgActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlkDatePickActivity extends AlkTranslateDlgActivity {

	// 可以设定需要的初始值
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	
	/**
	 * Any value other than 0 shows the day column, and a missing extra defaults to 1.
	 */
	private int showMode;//0:只选年月  1:选年月日
	
	// 日期和时间的设定监听器
	private static DatePickerDialog.OnDateSetListener mDateListener;
	private static TimePickerDialog.OnTimeSetListener mTimeListener;

	FrameLayout mLayout;
	// 取得xml中设定的view控件
	AlkDatePickView datePicker;

	private LinearLayout mBtnSetting;

	boolean isDatePickOpen;


	/*******************************************************************************
	 * 
	 * 方法名: reSetSize() 参数: void 返回值: void 功能说明：重新设定窗口宽度为屏幕宽度的90%
	 * 
	 ******************************************************************************/
	void reSetSize() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams wlParams = getWindow().getAttributes();
		// For example, a 1080-pixel-wide display gives a window 972 pixels wide, since the cast
		// truncates toward zero.
		wlParams.width = (int) (display.getWidth() * 0.9);
		this.getWindow().setAttributes(wlParams);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alk_datetime);

		// 设定日期选择的view
		datePicker = (AlkDatePickView) findViewById(R.id.datePicker);
		mBtnSetting = (LinearLayout) findViewById(R.id.btn_setting);
		mLayout = (FrameLayout) findViewById(R.id.timepick_layout_id);
		// 得到intent
		Intent i = this.getIntent();
		// 取得intent传过来的year/month/day的信息
		year = i.getIntExtra("YEAR", 1900);
		month = i.getIntExtra("MONTH", 1);
		day = i.getIntExtra("DAY", 1);
		showMode = i.getIntExtra("SHOW_MODE", 1);
		// Mode 0 hides the day column, and showDate then leaves the day out of the preview.
		if(showMode == 0) {
			datePicker.setDayVisbility(false);
		}

		// 初期化日期显示栏
		mLayout.setVisibility(View.GONE);
		showDate(this.year, this.month, this.day, this.hour, this.minute);

		// 确定按钮：关闭动画结束后回传所选日期
		mBtnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				AlkDatePickActivity.this.closeAnimation();
				// The result is read inside onAnimationEnd, so it reflects the picker as it stands
				// when the close animation finishes.
				AlkDatePickActivity.this.setAnimationEndListener(new AlkTranslateDlg.AnimationEndListener() {
					@Override
					public void onAnimationEnd() {
						if (mDateListener != null) {
							datePicker.clearFocus();
							year = datePicker.getYear();
							month = datePicker.getMonth();
							day = datePicker.getDayOfMonth();
							// The DatePicker argument is null, so a listener must take the date
							// only from the three ints.
							mDateListener.onDateSet(null, year, month, day);
						}
						
					}
				});
			}
		});
		// 日期设定时的操作内容
		datePicker.init(this.year, this.month, this.day,
				new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// 取得选择后日期的信息
						AlkDatePickActivity.this.year = year;
						AlkDatePickActivity.this.month = monthOfYear;
						AlkDatePickActivity.this.day = dayOfMonth;
						// 显示需要设定的内容
						showDate(year, monthOfYear, dayOfMonth, hour, minute);
					}
				});
		
		setCloseMode(0);
		startAnimation();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	public static void setListener(DatePickerDialog.OnDateSetListener dateListener, TimePickerDialog.OnTimeSetListener timeListener) {
		mDateListener = dateListener;
		mTimeListener = timeListener;
	}
	
	/**
	 * A new formatter is built on each call, and cal keeps the current time of day, which the
	 * date-only patterns ignore.
	 */
	private void showDate(int year, int month, int day, int hour, int minute) {
		TextView show = (TextView) findViewById(R.id.show);
		SimpleDateFormat dateSdf;
		if(showMode == 0) {
			dateSdf = new SimpleDateFormat("yyyy-MM");
		}
		else {
			dateSdf = new SimpleDateFormat("yyyy-MM-dd");
		}
		Calendar cal = Calendar.getInstance();
		// Calendar is lenient by default, so an out-of-range day rolls over; for example, day 31
		// with month 1 (February) previews as a date in March.
		cal.set(year, month, day);
		show.setText(dateSdf.format(cal.getTime()));
	}
	

}
