/*
 * Provides a year/month/day stepper that keeps its whole state in one Calendar and shows each
 * field in a text view between up and down arrows. Each arrow tap moves mCal by one unit, redraws
 * the three text views from it, and passes the new year, zero-based month and day to the listener
 * with a null view. init must run before any arrow is tapped, because it supplies that listener.
 * The down arrows hold the date at 1900 or later.
 */
package com.privetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tallaLio.easyNote.calendar.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlkDatePickView extends LinearLayout{
	private Context mContext;
	private ImageView mYearPickUp;
	private TextView mYearShow;
	private ImageView mYearPickDown;
	private ImageView mMonthPickUp;
	private TextView mMonthPickShow;
	private ImageView mMonthPickDown;
	private ImageView mDayPickUp;
	private TextView mDayPickShow;
	private ImageView mDayPickDown;
	/**
	 * Every arrow tap calls this with a null view argument. It is set only by init.
	 */
	private DatePicker.OnDateChangedListener mListener;
	/**
	 * This is the only source of the shown date. Every arrow changes it, and the text views are
	 * redrawn from it.
	 */
	private Calendar mCal;
	private boolean mIsYearShow;
	private boolean mIsMonthShow;
	private boolean mIsDayShow;
	private int mHour = 0;
	private int mMinute = 0;
	private SimpleDateFormat hourSdf = new SimpleDateFormat("HH");
	private SimpleDateFormat minSdf = new SimpleDateFormat("mm");

	public AlkDatePickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mCal = Calendar.getInstance();
		initUI();
		addListener();
	}
	
	public AlkDatePickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		mContext = context;
		mCal = Calendar.getInstance();
		initUI();
		addListener();
	}
	
	/**
	 * Copies the instant into mCal but neither redraws the text views nor calls the listener. The
	 * display keeps its old values until init or an arrow tap runs updateShowView.
	 */
	public void setTime(Calendar calendar){
		mCal.setTime(calendar.getTime());
	}
	
	public int getYear(){
		return mCal.get(Calendar.YEAR);
	}
	
	/**
	 * Zero-based as in Calendar, so January is 0. The display adds 1.
	 */
	public int getMonth(){
		return mCal.get(Calendar.MONTH);
	}
	
	public int getDayOfMonth(){
		return mCal.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * The month is zero-based. Because Calendar is lenient by default, year 2023, month 1, day 30
	 * shows as 2023/03/02 once updateShowView reads the fields. Call this before any arrow is
	 * tapped, since the handlers call the listener unconditionally.
	 */
	public void init(int year,int month,int day,DatePicker.OnDateChangedListener listener){
		mCal.set(Calendar.YEAR, year);
		mCal.set(Calendar.MONTH, month);
		mCal.set(Calendar.DAY_OF_MONTH, day);
		this.mListener = listener;
		updateShowView();
		mIsYearShow = true;
		mIsMonthShow = true;
		mIsDayShow = true; 
	}
	
	private void initUI(){
		// Inflates into this layout itself, so the findViewById calls below search the inflated
		// children. This must run before addListener.
		LayoutInflater.from(mContext).inflate(R.layout.alk_timepick, this);
		mYearPickUp = (ImageView)findViewById(R.id.year_pick_up);
		mYearShow = (TextView)findViewById(R.id.year_pick_show);
		mYearPickDown = (ImageView)findViewById(R.id.year_pick_down);
		mMonthPickUp = (ImageView)findViewById(R.id.month_pick_up);
		mMonthPickShow = (TextView)findViewById(R.id.month_pick_show);
		mMonthPickDown = (ImageView)findViewById(R.id.month_pick_down);
		mDayPickUp = (ImageView)findViewById(R.id.day_pick_up);
		mDayPickShow = (TextView)findViewById(R.id.day_pick_show);
		mDayPickDown = (ImageView)findViewById(R.id.day_pick_down);
	}
   void addListener(){
	   mYearPickUp.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Calendar.add keeps the day valid, so 29 Feb 2024 plus one year gives 28 Feb 2025.
			mCal.add(Calendar.YEAR, 1);
			updateShowView();
			mListener.onDateChanged(null, mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));		
		}
	});
	   
	   mYearPickDown.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// A year at or below 1900 ignores this arrow, so 1900 is the lowest year it can reach.
			if(mCal.get(Calendar.YEAR) <= 1900)return;
			mCal.add(Calendar.YEAR, -1);
			updateShowView();
			mListener.onDateChanged(null, mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));		
		}
	});
	   
	   mMonthPickUp.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Rolls into the next year as needed and pins the day, so 31 Jan plus one month gives
			// the last day of February.
			mCal.add(Calendar.MONTH, 1);
			updateShowView();
			mListener.onDateChanged(null, mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));		
		}
	});
	   
	   mMonthPickDown.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			mCal.add(Calendar.MONTH, -1);
			// A step below 1900 is taken back, so Jan 1900 stays Jan 1900.
			if(mCal.get(Calendar.YEAR) < 1900){
				mCal.add(Calendar.MONTH, 1);
			}
			updateShowView();
			mListener.onDateChanged(null, mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));		
		}
	});
	   
	   mDayPickUp.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			mCal.add(Calendar.DAY_OF_MONTH, 1);
			updateShowView();
			mListener.onDateChanged(null, mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));		
		}
	});
	   
	   mDayPickDown.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			mCal.add(Calendar.DAY_OF_MONTH, -1);
			// Stepping back from 1 Jan 1900 gives 31 Dec 1899, so the step is undone and the date
			// stays 1 Jan 1900.
			if(mCal.get(Calendar.YEAR) < 1900){
				mCal.add(Calendar.DAY_OF_MONTH, 1);
			}
			updateShowView();
			mListener.onDateChanged(null, mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));		
		}
	});
   }
   private void updateShowView(){
	mYearShow.setText(String.valueOf(mCal.get(Calendar.YEAR)));
	// Adds 1 to the zero-based month and pads to two digits, so month field 2 shows as 03. The day
	// is padded the same way, so 7 shows as 07.
	mMonthPickShow.setText((mCal.get(Calendar.MONTH)+1>=10?"":"0")+String.valueOf(mCal.get(Calendar.MONTH)+1));	
	mDayPickShow.setText((mCal.get(Calendar.DAY_OF_MONTH)>=10?"":"0")+String.valueOf(mCal.get(Calendar.DAY_OF_MONTH)));	
   }
	
   public void setYearVisbility(boolean visable){
	   mIsYearShow = visable;
	   if(mIsYearShow){	
		   findViewById(R.id.year_layout).setVisibility(View.VISIBLE);
	   }else{
		   // Uses GONE rather than INVISIBLE, so a hidden column gives up its space in the row.
		   findViewById(R.id.year_layout).setVisibility(View.GONE);
	   }
   }
  
   public void setMonthVisbility(boolean visable){
	   mIsMonthShow = visable;
	   if(mIsMonthShow){	
		   findViewById(R.id.month_layout).setVisibility(View.VISIBLE);
	   }else{
		   findViewById(R.id.month_layout).setVisibility(View.GONE);
	   }
   }
   
   public void setDayVisbility(boolean visable){
	   mIsDayShow = visable;
	   if(mIsDayShow){	
		   findViewById(R.id.day_layout).setVisibility(View.VISIBLE);
	   }else{
		   findViewById(R.id.day_layout).setVisibility(View.GONE);
	   }
   }
   
   public void setCurrentHour(int hour){
	   mHour = hour;
   }
   
   public void setCurrentMinute(int minute){
	   mMinute = minute;
   }
}
