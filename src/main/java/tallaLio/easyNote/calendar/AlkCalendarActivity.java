/*
 * Shows a two-page calendar: page 0 holds a week bar and a month grid, page 1 a single-day details
 * view, under a shared title with the date and a lunar line. One Calendar, mCal, holds the
 * selected date. The date picker, the today button and broadcasts on the "MainBroadCast" action
 * each update mCal first, then repaint the title, lunar text and today-button background from it.
 * Lucky-day data for a year is fetched over HTTP when AlkLunarYiJi reports it is needed, both at
 * start and when a later year is picked. The week display mode is written to a settings table and
 * to shared preferences, and startup reads it back from the preferences.
 */
package tallaLio.easyNote.calendar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetra.view.AlkViewPager;
import com.umeng.analytics.MobclickAgent;

import tallaLio.easyNote.calendar.services.SoftUpdateService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日历显示界面
 * 
 */
public class AlkCalendarActivity extends Activity {
	private RelativeLayout mTitleLayout;
	private TextView mLunar;
	/**
	 * Selected date shared by every handler below; it is created in onCreate before initUI runs,
	 * because initUI reads it at once.
	 */
	private Calendar mCal;
	private AlkViewPager mPager;
	private AlkCalendarView mCalView;
	private AlkWeekBarView mWeekBar;
	private AlkCalendarDetailsView mDetailsView;
	private TextView mTv;
	private LinearLayout mTvLayout;
	/**
	 * Mode popup; it is hidden by the back key, by a touch outside it and the mode button, and
	 * when a broadcast jumps to the details page.
	 */
	private AlkPopupView mModeChoose;
	private ImageView mModeBtn;
	/**
	 * Back-to-today button; its background is alk_today_h when the selected date is today and
	 * alk_back_today_selector otherwise.
	 */
	private TextView mToday;
	/**
	 * Only the first of the extras "date_change", "GOTO_DETAILS" and "CALENDAR_VIEW_CLICK" that is
	 * present picks the branch. The first two read the date from uppercase keys YEAR/MONTH/DAY,
	 * the third from lowercase year/month/day.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getStringExtra("date_change") != null){
				Date today = new Date();
				// Missing extras fall back to year 1900, month 0 (January) and day 1.
				mCal.set(Calendar.YEAR, intent.getIntExtra("YEAR", 1900));
				mCal.set(Calendar.MONTH, intent.getIntExtra("MONTH", 0));
				mCal.set(Calendar.DAY_OF_MONTH, intent.getIntExtra("DAY", 1));
				Date cal = mCal.getTime(); 
				// Date.getYear counts from 1900 and getMonth from 0 on both sides, so comparing
				// the three fields matches on the calendar day alone and ignores the time.
				if(today.getYear() == cal.getYear() && today.getMonth() == cal.getMonth() && today.getDate() == cal.getDate()){
					mToday.setBackgroundResource(R.drawable.alk_today_h);
				}else{
					mToday.setBackgroundResource(R.drawable.alk_back_today_selector);
				}
				// Here the sender supplies the ganzhi year text, while the other handlers compute
				// it with AlkHoliday.calculateGanZhiNian.
				String ganzhi = intent.getStringExtra("ganzhi");
				mLunar.setText(getString(R.string.lunar)+ganzhi+getString(R.string.year));
				mLunar.append(new AlkLunar(mCal).toString5());
			}else if(intent.getStringExtra("GOTO_DETAILS") != null){
				mCal.set(Calendar.YEAR, intent.getIntExtra("YEAR", 1900));
				mCal.set(Calendar.MONTH, intent.getIntExtra("MONTH", 0));
				mCal.set(Calendar.DAY_OF_MONTH, intent.getIntExtra("DAY", 1));
				Date today = new Date();
				Date cal = mCal.getTime(); 
				if(today.getYear() == cal.getYear() && today.getMonth() == cal.getMonth() && today.getDate() == cal.getDate()){
					mToday.setBackgroundResource(R.drawable.alk_today_h);
				}else{
					mToday.setBackgroundResource(R.drawable.alk_back_today_selector);
				}
				// The details page hides the lunar line; the back key on that page makes it
				// visible again.
				mLunar.setVisibility(View.GONE);
				mDetailsView.setCalendar(mCal);
				mModeChoose.setVisibility(View.GONE);
				// Full date with zero padding: for year Y, MONTH 2 and day 5, MONTH+1 is 3, which
				// is below 10, so a "0" is prepended, giving "Y-03-05".
				mTv.setText(""+mCal.get(Calendar.YEAR)+"-"+(mCal.get(Calendar.MONTH)+1<10?"0":"")+(mCal.get(Calendar.MONTH)+1)+"-"+(mCal.get(Calendar.DAY_OF_MONTH)<10?"0":"")+mCal.get(Calendar.DAY_OF_MONTH));
				// Index 1 is the details page in the adapter list built in initUI; the page change
				// listener then swaps the mode button icon.
				mPager.setCurrentItem(1);
			}else if(intent.getStringExtra("CALENDAR_VIEW_CLICK") != null){
				System.out.println("getStringExtra CALENDAR_VIEW_CLICK");
				mCal.set(Calendar.YEAR, intent.getIntExtra("year", 1900));
				mCal.set(Calendar.MONTH, intent.getIntExtra("month", 0));
				mCal.set(Calendar.DAY_OF_MONTH, intent.getIntExtra("day", 1));
				// AlkHoliday is a shared instance, so it is cleared and set to mCal before each
				// ganzhi calculation to drop state from an earlier date.
				AlkHoliday h = AlkHoliday.getInstance();
				h.clearAll();
				h.set(mCal);
				mLunar.setText(getString(R.string.lunar)+h.calculateGanZhiNian()+getString(R.string.year));
				mLunar.append(new AlkLunar(mCal).toString5());
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// mCal must exist before initUI, which builds the lunar line and title from it.
		mCal = Calendar.getInstance();
		setContentView(R.layout.alk_calendar_main);
		initUI();
		addListener();
		
		//down load yiji 
		HttpServer.setOnActionListener(new HttpServer.OnActionListener() {
			@Override
			public void onAction(List<LuckyDaySimpleModel> dataList) {
				YiJiParam.dealResult(dataList, AlkCalendarActivity.this);
			}
		});
		// The request for the current year is sent only when checkNeedDownload says so; the
		// results reach YiJiParam.dealResult through the listener set here.
		if(AlkLunarYiJi.checkNeedDownload(this, mCal.get(Calendar.YEAR))){
			HttpServer.setOnActionListener(new HttpServer.OnActionListener() {
				@Override
				public void onAction(List<LuckyDaySimpleModel> dataList) {
					YiJiParam.dealResult(dataList, AlkCalendarActivity.this);
				}
			});
			HttpServer.sendGet("http://vendor.example/platform/platform!luckyDay", YiJiParam.getParamStr(mCal.get(Calendar.YEAR), this), this);
		}
		
		/** 广播注册 **/
		IntentFilter filter = new IntentFilter("MainBroadCast");
		// Registered after initUI, so every view the receiver touches already exists; the matching
		// unregister is in onDestroy.
		registerReceiver(mBroadcastReceiver, filter);
	}
	
	@SuppressWarnings("unused")
	private boolean needUpdate(){
		boolean result = true;
	    AlkDatabaseHelper helper = new AlkDatabaseHelper(this);
	    SQLiteDatabase sdb = helper.getReadableDatabase();
	    StringBuffer sb = new StringBuffer();
	    sb.append("SELECT year FROM BANXIU_TABLE");
	    Cursor cs = sdb.rawQuery(sb.toString(),null);
	    String year = null;
	    if (cs != null && cs.moveToFirst()) {
			int index = cs.getColumnIndex("year");
			year = cs.getString(index);
			cs.close();
		}
	    sdb.close();
	    helper.close();
	    return mCal.get(Calendar.YEAR) ==  Integer.valueOf(year) ?  false : result; 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session; onPause ends it.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Finds the title views, builds the two pager pages, installs the date-pick callback and
	 * applies the saved week mode. Fields used later by addListener are assigned here, so it must
	 * run first.
	 */
	private void initUI(){
		mModeBtn = (ImageView)findViewById(R.id.mode_btn);
		mModeChoose = (AlkPopupView)findViewById(R.id.popup_view);
		mToday = (TextView)findViewById(R.id.back_today);
		mToday.setBackgroundResource(R.drawable.alk_today_h);
		mPager = (AlkViewPager)findViewById(R.id.pagerView);
		mTitleLayout = (RelativeLayout)findViewById(R.id.title_layout);
		mLunar = (TextView)findViewById(R.id.title_lunar);
		// Clears the shared holiday state and sets it to mCal before computing the initial ganzhi
		// year.
		AlkHoliday h = AlkHoliday.getInstance();
		h.clearAll();
		h.set(mCal);
		mLunar.setText(getString(R.string.lunar)+h.calculateGanZhiNian()+getString(R.string.year));
		mLunar.append(new AlkLunar(mCal).toString5());
		
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout main_layout = (LinearLayout)inflater.inflate(R.layout.alk_calendar_main_view, null);
		mCalView = (AlkCalendarView)main_layout.findViewById(R.id.main_view);
		mWeekBar = (AlkWeekBarView)main_layout.findViewById(R.id.alk_weekbar);
		mDetailsView = new AlkCalendarDetailsView(this);
		
		LinearLayout details_layout = (LinearLayout)inflater.inflate(R.layout.alk_details, null);
		// The pager and the listeners use this instance from the inflated details layout.
		mDetailsView = (AlkCalendarDetailsView)details_layout.findViewById(R.id.details_view);
		
		mTvLayout = (LinearLayout)findViewById(R.id.year_month_layout);
		mTv = (TextView)findViewById(R.id.year_month);
		// List order fixes the page indexes: 0 is the month grid, 1 the details view. Every
		// getCurrentItem check in this class depends on it.
		List<View> viewList = new ArrayList<View>();
		viewList.add(main_layout);
		viewList.add(details_layout);
		AlkPagerAdapter adapter = new AlkPagerAdapter(viewList);
		mPager.setAdapter(adapter);
		
		// The grid page shows only year-month, e.g. MONTH 10 becomes "11" with no padding.
		mTv.setText(""+mCal.get(Calendar.YEAR)+"-"+(mCal.get(Calendar.MONTH)+1<10?"0":"")+(mCal.get(Calendar.MONTH)+1));
		
		// The listener is handed to AlkDatePickActivity statically, so a date chosen there calls
		// back into this activity.
		AlkDatePickActivity.setListener(new DatePickerDialog.OnDateSetListener(){
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				// Data is fetched only for a year later than the selected one; the year test comes
				// first, so checkNeedDownload is skipped for the same or earlier years.
				if(year > mCal.get(Calendar.YEAR) && AlkLunarYiJi.checkNeedDownload(AlkCalendarActivity.this, year)){
					HttpServer.setOnActionListener(new HttpServer.OnActionListener() {
						@Override
						public void onAction(List<LuckyDaySimpleModel> dataList) {
							YiJiParam.dealResult(dataList, AlkCalendarActivity.this);
						}
					});
					HttpServer.sendGet("http://vendor.example/platform/platform!luckyDay", YiJiParam.getParamStr(year, AlkCalendarActivity.this), AlkCalendarActivity.this);
				}
				
				mCal.set(year, monthOfYear, dayOfMonth);
				Date today = new Date();
				Date cal = mCal.getTime(); 
				if(today.getYear() == cal.getYear() && today.getMonth() == cal.getMonth() && today.getDate() == cal.getDate()){
					mToday.setBackgroundResource(R.drawable.alk_today_h);
				}else{
					mToday.setBackgroundResource(R.drawable.alk_back_today_selector);
				}
				// The grid is refreshed only while it is the visible page, and the details view
				// always; the title format then follows the visible page.
				if(mPager.getCurrentItem() == 0){
					mCalView.setCalendar(mCal);
				}
				mDetailsView.setCalendar(mCal);
				if(mPager.getCurrentItem() == 1){				
					mTv.setText(""+mCal.get(Calendar.YEAR)+"-"+(mCal.get(Calendar.MONTH)+1<10?"0":"")+(mCal.get(Calendar.MONTH)+1)+"-"+(mCal.get(Calendar.DAY_OF_MONTH)<10?"0":"")+mCal.get(Calendar.DAY_OF_MONTH));
				}else{
					mTv.setText(""+mCal.get(Calendar.YEAR)+"-"+(mCal.get(Calendar.MONTH)+1<10?"0":"")+(mCal.get(Calendar.MONTH)+1));
				}
				AlkHoliday h = AlkHoliday.getInstance();
				h.clearAll();
				h.set(mCal);
				mLunar.setText(getString(R.string.lunar)+h.calculateGanZhiNian()+getString(R.string.year));
				mLunar.append(new AlkLunar(mCal).toString5());
			}
		}, null);
		AlkDatabaseHelper helper = new AlkDatabaseHelper(this);
		SQLiteDatabase sdb = helper.getReadableDatabase();	
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT week_style FROM SETTING_TABLE");
		Cursor cs = sdb.rawQuery(sb.toString(),null);
		if (cs != null && cs.moveToFirst()) {
			int index = cs.getColumnIndex("week_style");
			cs.getInt(index);
		}
		if (cs != null) {
			cs.close();
		}
		sdb.close();
		helper.close();
		// The mode applied at start comes from the "weekStyle" preference, 0 when never saved, and
		// goes to the week bar, grid and popup highlight alike.
		int mode = getMode();
		mWeekBar.setMode(mode);
		mCalView.setShowMode(mode);
		mModeChoose.setHighIndex(mode);
	}
	
	/**
	 * Wires the title, mode button, today button, mode popup, both calendar views and the pager;
	 * it assumes initUI has assigned every field.
	 */
	private void addListener () {
		mTvLayout.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The picker gets the date of whichever page is visible, and SHOW_MODE 0 or 1 to
				// tell it which page that is.
				Intent it = new Intent(AlkCalendarActivity.this, AlkDatePickActivity.class);
				if(mPager.getCurrentItem() == 0){					
					Calendar cal = mCalView.getCalendar();
					it.putExtra("YEAR", cal.get(Calendar.YEAR));
					it.putExtra("MONTH", cal.get(Calendar.MONTH));
					it.putExtra("DAY", cal.get(Calendar.DAY_OF_MONTH));
					it.putExtra("SHOW_MODE", 0);
				}else{
					Calendar cal = mDetailsView.getCalendar();
					it.putExtra("YEAR", cal.get(Calendar.YEAR));
					it.putExtra("MONTH", cal.get(Calendar.MONTH));
					it.putExtra("DAY", cal.get(Calendar.DAY_OF_MONTH));
					it.putExtra("SHOW_MODE", 1);
				}
				AlkCalendarActivity.this.startActivity(it);
			}
		});
		mModeBtn.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				if(mPager.getCurrentItem() == 1){
					try {
						// On the details page the button sends mCal's time in millis with the
						// "tallaLio.easyNote.calendar" action, but only if the named package has a
						// launch intent; otherwise it offers a download dialog. Any exception is
						// swallowed.
						Intent launchIntent = getPackageManager().getLaunchIntentForPackage("itop.mobile.xsimplenote");
						if(launchIntent != null){
							Intent intent = new Intent("tallaLio.easyNote.calendar");
							intent.putExtra("TIMESTR", mCal.getTimeInMillis());
							startActivity(intent);
						}else{
							gotoDownload("http://vendor.example/p/d!n", getString(R.string.easynote));
						}
					} catch (Exception e) {}
				}else{
					// On the grid page the button toggles the mode popup instead.
					if(mModeChoose.getVisibility() == View.VISIBLE){
						mModeChoose.setVisibility(View.GONE);
					}else{
						mModeChoose.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		mToday.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Grid, details and mCal all move to the current time; mCal copies it with
				// setTime, so later edits to mCal do not touch cal.
				Calendar cal = Calendar.getInstance();
				mCalView.setCalendar(cal);
				mDetailsView.setCalendar(cal);
				mCal.setTime(cal.getTime());
				if(mPager.getCurrentItem() == 1){
					mTv.setText(""+mCal.get(Calendar.YEAR)+"-"+(mCal.get(Calendar.MONTH)+1<10?"0":"")+(mCal.get(Calendar.MONTH)+1)+"-"+(mCal.get(Calendar.DAY_OF_MONTH)<10?"0":"")+mCal.get(Calendar.DAY_OF_MONTH));
				}else{
					mTv.setText(""+mCal.get(Calendar.YEAR)+"-"+(mCal.get(Calendar.MONTH)+1<10?"0":"")+(mCal.get(Calendar.MONTH)+1));
				}
				mToday.setBackgroundResource(R.drawable.alk_today_h);
				AlkHoliday h = AlkHoliday.getInstance();
				h.clearAll();
				h.set(mCal);
				mLunar.setText(getString(R.string.lunar)+h.calculateGanZhiNian()+getString(R.string.year));
				mLunar.append(new AlkLunar(mCal).toString5());
			}
		});
		// Any action id other than 0 is treated as mode 1.
		mModeChoose.setOnActionListener(new AlkPopupView.OnActionListener(){
			@Override
			public void dealWithAction(int actionId) {
				AlkDatabaseHelper helper = new AlkDatabaseHelper(AlkCalendarActivity.this);
			    SQLiteDatabase sdb = helper.getWritableDatabase();
			    StringBuffer sb = new StringBuffer();
			    // The UPDATE has no WHERE clause, so week_style changes in every row of
			    // SETTING_TABLE.
			    sb.append("UPDATE SETTING_TABLE SET week_style = "+ actionId);
			    sdb.execSQL(sb.toString());
			    sdb.close();
			    helper.close();
			    if(actionId == 0){
			    	mWeekBar.setMode(0);
			    	mCalView.setShowMode(0);
			    	// The preference is what initUI reads on the next start.
			    	saveMode(0);
				}else{
					mWeekBar.setMode(1);
					mCalView.setShowMode(1);
					saveMode(1);
				}
			}
		});
		mCalView.setCalendarListener(new AlkCalendarListener() {
			@Override
			public void onMoving(int deltaY) {}
			@Override
			public void onLongClick(int year, int month, int day) {}
			@Override
			public void onClick(int year, int month, int day) {
				// Grid clicks and page changes rewrite the title as year-month only.
				mTv.setText(""+year+"-"+(month+1<10?"0":"")+(month+1));
			}
			@Override
			public void onChanged(int year, int month, int day) {
				mTv.setText(""+year+"-"+(month+1<10?"0":"")+(month+1));
			}
		});
		mDetailsView.setCalendarListener(new AlkCalendarListener() {
			@Override
			public void onMoving(int deltaY) {}
			@Override
			public void onChanged(int year, int month, int day) {
				// The details view titles with the full date, padding both month and day below 10.
				mTv.setText(""+year+"-"+(month+1<10?"0":"")+(month+1)+"-"+(day<10?"0":"")+day);
			}
			@Override
			public void onLongClick(int year, int month, int day) {}
			@Override
			public void onClick(int year, int month, int day) {}
		});
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				// Page 1 gets the create-note icon, and any other page the show-mode icon,
				// matching the button's two behaviours.
				if(position == 1){
					mModeBtn.setBackgroundResource(R.drawable.alk_create_note_selector);
				}else{
					mModeBtn.setBackgroundResource(R.drawable.alk_show_mode_selector);
				}
			}			
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back on the details page returns to the grid; otherwise back closes the popup if it is
		// visible, and only then finishes with a slide animation. Other keys take the default
		// path.
		if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
			if(mPager.getCurrentItem() == 1){
				Calendar cal = mCalView.getCalendar();
				// The title and the lunar line are restored from the grid's own calendar, which may
				// differ from the date last shown in details.
				mTv.setText(""+cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1<10?"0":"")+(cal.get(Calendar.MONTH)+1));
				AlkHoliday h = AlkHoliday.getInstance();
				h.clearAll();
				h.set(cal);
				mToday.setBackgroundResource(R.drawable.alk_back_today_selector);
				mLunar.setVisibility(View.VISIBLE);
				mLunar.setText(getString(R.string.lunar)+h.calculateGanZhiNian()+getString(R.string.year));
				mLunar.append(new AlkLunar(cal).toString5());
				mPager.setCurrentItem(0);
				result = true;
			}else if(mModeChoose.getVisibility() == View.VISIBLE){
				mModeChoose.setVisibility(View.GONE);
				result = true;
			}else{
				this.finish();
				this.overridePendingTransition(R.anim.activity_open_enter_left_slide, R.anim.activity_open_exit_left_slide);
				result = true;
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		// Both child views' receivers are removed before this activity's own receiver.
		mCalView.unRegisterBroadCast();
		mDetailsView.unregisterBroadCast();
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		int [] location = new int[2];
		int [] modeLocation = new int[2];
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			mModeChoose.getLocationInWindow(location);
			mModeBtn.getLocationInWindow(modeLocation);
			if(
				(ev.getX() < location[0] || ev.getX() > location[0] + mModeChoose.getWidth() || ev.getY() < location[1] || ev.getY() > (location[1] + mModeChoose.getHeight()))
			&&
				(ev.getX() < modeLocation[0] || ev.getX() > modeLocation[0] + mModeBtn.getWidth() || ev.getY() < modeLocation[1] || ev.getY() > (modeLocation[1] + mModeBtn.getHeight()))
			){
				mModeChoose.setVisibility(View.GONE);
			}
		}			
		return super.dispatchTouchEvent(ev);
	}
	
	private void gotoDownload(final String url, String title){
		// Confirm dialog: OK opens the url through onGotoWeb and dismisses, Cancel only dismisses.
		final EJ_AlertDialog dlg = new EJ_AlertDialog(this);
		dlg.onSetTitle(title);
		dlg.onSetMessage(getString(R.string.alk_is_download));
		dlg.onSetOkBtn(getString(R.string.ok_string), new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				AlkCalendarActivity.this.onGotoWeb(url, AlkCalendarActivity.this);
				dlg.dismiss();
			}
		});
		dlg.onSetCancelBtn(getString(R.string.cancel_string), new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dlg.dismiss();				
			}
		});
		dlg.show();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt on every prepare, so the three items never pile up; ids
		// run from Menu.FIRST to Menu.FIRST+2.
		menu.clear();
		menu.add(Menu.FIRST, Menu.FIRST, 0, getString(R.string.alk_about))
		.setIcon(R.drawable.alk_about);
		menu.add(Menu.FIRST, Menu.FIRST + 1, 0, getString(R.string.alk_check_update))
		.setIcon(R.drawable.alk_check_update);
		menu.add(Menu.FIRST, Menu.FIRST + 2, 0, getString(R.string.alk_pingfen))
		.setIcon(R.drawable.alk_pingfen);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
			case Menu.FIRST:{
				Intent it = new Intent(this, AlkAboutActivity.class);
				startActivity(it);
			}
				break;
				
			case Menu.FIRST + 1:
				// Update checking is left to SoftUpdateService.
				SoftUpdateService.check(this);
				break;
				
			case Menu.FIRST + 2:
				markEvent();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void markEvent(){
		// The market URI is built from this app's own package name and shown through a chooser; a
		// missing handler is caught and only logged.
		String marketUri = "market://details?id=" + this.getPackageName();
		Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
	
		try{
			Intent chooser = Intent.createChooser(viewIntent, getString(R.string.setting_market_sel_title));
			this.startActivity(chooser);
		}catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	public void onGotoWeb(String addr, Context context){
		// Does nothing for an empty address or a null context. FLAG_ACTIVITY_NEW_TASK allows
		// starting the view intent from a context that is not an activity.
		if(!TextUtils.isEmpty(addr) && context != null){
			try{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri content_url = Uri.parse(addr);
				intent.setData(content_url);
				context.startActivity(intent);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private void saveMode(int index){
		// commit writes synchronously, so the value is stored before the method returns.
		SharedPreferences sharedPreferences = getSharedPreferences("style", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("weekStyle", index);
		editor.commit();
	}
	
	private int getMode(){
		SharedPreferences sharedPreferences = getSharedPreferences("style", MODE_PRIVATE);
		// Returns 0 when no week style has been saved yet.
		return sharedPreferences.getInt("weekStyle", 0);
	}

}
