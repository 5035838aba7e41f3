/*
 * Shows one day of a calendar as a full-height page, with the previous and next days kept ready
 * above and below so a vertical drag can flip between them. The loaders loadFestival, loadGanZhi
 * and loadJiuFu fill three-entry lists, where index 0 is the day before, 1 is the shown day and 2
 * is the day after. Each loader moves mCal and then restores it, and paintPage reads the lists by
 * page index. Touch drags set mMovingY, and on release mHandle animates it step by step; once a
 * full page is reached, onDraw posts to mUpdateDateHandler, which shifts mCal by one day, reloads
 * the lists and broadcasts the new date. The receiver registered in init must later be released
 * through unregisterBroadCast.
 */
package tallaLio.easyNote.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AlkCalendarDetailsView extends View {

	/**
	 * Horizontal margin in pixels, used left and right for text, icons and the divider.
	 */
	private static final int BLANK_SPACE = 40;

	private static final int TOP_POSTION = 20;
	/**
	 * Number of equal vertical gaps the spare page height is split into, plus one more when a
	 * festival line is shown.
	 */
	private static final int ROW_NUM = 6;
	private static final int COL_NUM = 7;

	private static final int LONGCLICK_DELAY = 1000;
	/**
	 * A press that stays within MAX_DISPLAYMENT for at least this many milliseconds switches the
	 * gesture into click mode, which stops dragging until the next press.
	 */
	private static final int CLICK_DELAY = 200;

	/**
	 * Largest single-step Manhattan movement, in pixels, still treated as holding still; anything
	 * above it makes the gesture a drag.
	 */
	private static final int MAX_DISPLAYMENT = 5;

	/**
	 * Recorded when a flip animation ends; mUpdateDateHandler moves forward one day for
	 * ACTION_NEXT and backward otherwise.
	 */
	private static final int ACTION_PREV = 1;
	private static final int ACTION_NEXT = 2;

	/**
	 * Message codes for mHandle: slide the offset back to 0, up to -mHeight (next day) or down to
	 * +mHeight (previous day).
	 */
	private static final int SLIDE_BACK = 1;
	private static final int SLIDE_NEXT_PAGE = 2;
	private static final int SLIDE_PRVE_PAGE = 3;
	/**
	 * Used twice: a release within mHeight / 5 of rest snaps back, and the remaining distance is
	 * split into steps of about one fifth.
	 */
	private static final int AUTOMOVING_TIMES = 5;

	/**
	 * Defaults only; init overwrites each size with a base value multiplied by mRate.
	 */
	private int FONT_XLARGE  = 200;
	private int FONT_LARGE   = 32;
	private int FONT_MID     = 24;
	private int FONT_SMALL   = 24;
	private int FONT_LSMALL = 18;

	private float mRate ;                          /**< 适配分辨率用的系数 */

	/**
	 * Yi and ji summaries of this length or longer are cut to their first 14 characters followed
	 * by "...".
	 */
	private int YI_JI_MAX_LENGTH = 14;

	private Context mContext;
	private Paint mPaint;
	private Paint mPaint1;
	private Paint mLunarPaint;
	private int mHeight;
	private int mWidth;
	/**
	 * Touch position at the previous move event; movement deltas and displacement are measured
	 * from it.
	 */
	private Point mLastP;
	private Point mPressP;

	private Calendar mCal;

	/**
	 * Milliseconds at ACTION_DOWN; it is cleared to 0 on release.
	 */
	private long mPressTime;

	private boolean mIsMoving;
	/**
	 * While true, touch events go to the default dispatch instead of the drag logic, so an
	 * animation can't be disturbed.
	 */
	private boolean mIsAutoMoving;
	private boolean mIsLongEvent;
	private boolean mIsClick;
	private boolean mIsClicked;
	/**
	 * Vertical page offset in pixels: positive reveals the previous day above, negative reveals
	 * the next day below.
	 */
	private int mDisplayment;
	private int mMovingY;
	/**
	 * Set by mHandle when a slide reaches a full page and consumed by the next onDraw, which then
	 * triggers the date shift.
	 */
	private boolean mIsLoadPage;
	/**
	 * onDraw draws nothing while this is true.
	 */
	private boolean mIsLoading;
	private int mAction;

	private List<String> mPreLunar;
	private List<String> mCurLunar;
	private List<String> mNextLunar;

	/**
	 * Three entries each, indexed like the pages. mJieQi holds null for a day without a solar
	 * term, and mJiuFu holds blank text for a day outside any period.
	 */
	private List<String> mGanZhi;
	private List<String> mJiuFu;
	private List<String> mJieQi;

	/**
	 * Festival names for the three pages, copied from AlkHoliday's fields after each set call.
	 */
	private List<String> mSolarFtv;
	private List<String> mLunarFtv;
	private List<String> mYi;
	private List<String> mJi;

	/**
	 * Shared AlkHoliday instance; its fields describe whatever day set() was last called with, so
	 * every reader sets it first.
	 */
	private AlkHoliday mHoliday;

	/**
	 * Optional; it receives onMoving during drags and onChanged after the day shifts.
	 */
	AlkCalendarListener mListener;

	private Bitmap mYiBitmap;
	private Bitmap mJiBitmap;
	private Bitmap mLineBitmap;

	/**
	 * Top-left of the yi/ji rows on the current page, recorded by paintPage only when yi/ji data
	 * exists, and used by invalidateTouch for hit testing.
	 */
	private float mYiJiStart_x;
	private float mYiJiStart_y;

	public AlkCalendarDetailsView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public AlkCalendarDetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();

	}

	public AlkCalendarDetailsView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();

	}

	/**
	 * 多次自动滑动
	 */


	private Handler mHandle = new Handler() {
		// Each message moves mMovingY by arg1 pixels toward its target, redraws, and queues a copy
		// of itself until the target is reached. For example, with mHeight 1000 and a release at
		// -300, arg1 is 140 and the offset goes -440, -580, -720, -860, -1000, which ends the
		// slide as a next-page flip.
		public void handleMessage(Message msg) {
			boolean slideOver = false;
			if (mMovingY == 0) {
				mIsAutoMoving = false;
			} else {
				if (msg.what == SLIDE_BACK) {
					// symbol is +1 or -1, the sign of the offset. The step is applied toward zero,
					// and any overshoot past zero is clamped to exactly 0.
					int symbol = mMovingY / Math.abs(mMovingY);
					mMovingY += symbol * -1 * msg.arg1;
					if (mMovingY * symbol <= 0) {
						mMovingY = 0;
						slideOver = true;
					}
				} else if (msg.what == SLIDE_NEXT_PAGE) {
					mMovingY -= msg.arg1;

					// Clamped to a full page; mIsLoadPage makes the next onDraw post to
					// mUpdateDateHandler.
					if (mMovingY <= -mHeight) {
						mMovingY = -mHeight;
						slideOver = true;
						mIsLoadPage = true;
						mAction = ACTION_NEXT;
					}
				} else if (msg.what == SLIDE_PRVE_PAGE) {
					mMovingY += msg.arg1;
					if (mMovingY >= mHeight) {
						mMovingY = mHeight;
						slideOver = true;
						mIsLoadPage = true;
						mAction = ACTION_PREV;
					}
				}

				invalidate();

				// A fresh message with the same code and step is sent without delay, so the
				// animation advances once per turn of the message loop.
				if (!slideOver) {
					Message _msg = obtainMessage();
					_msg.what = msg.what;
					_msg.arg1 = msg.arg1;
					_msg.sendToTarget();
				} else {
					mIsAutoMoving = false;
				}
			}
		};
	};

	/**
	 * Mutable integer pair for touch coordinates.
	 */
	public class Point {
		int x;
		int y;
	}

	private Handler mUpdateDateHandler = new Handler() {
		// Runs once after a completed flip: optionally fetches a neighbouring year's yi/ji data,
		// moves mCal one day in mAction's direction, reloads the page lists and announces the new
		// date.
		public void handleMessage(Message msg) {
			Date now = new Date();
			if (mAction == ACTION_NEXT) {
				int days = mCal.getMaximum(Calendar.DAY_OF_YEAR);
				// The download runs only when the day of year equals one less than Calendar's
				// maximum day-of-year, the date lies after the present moment, and
				// checkNeedDownload reports the next year's data as needed.
				if (mCal.get(Calendar.DAY_OF_YEAR) == days - 1  /*年底最后一天需要请求后台数据*/
						&& mCal.getTime().after(now)  /*再判断 断定当前日期停留在年底 则去拉下一年的数据*/
						&& AlkLunarYiJi.checkNeedDownload(mContext, mCal.get(Calendar.YEAR)+1)) { /*最后再判断文件是否存在，不存在 才去拉下一年*/
					// The result handler is installed before the request is sent, so the response
					// list goes to YiJiParam.dealResult.
					HttpServer.setOnActionListener(new HttpServer.OnActionListener() {

						public void onAction(List<LuckyDaySimpleModel> dataList) {
							YiJiParam.dealResult(dataList, mContext);
						}
					});
					HttpServer.sendGet("http://lucky.example/platform/platform!luckyDay", YiJiParam.getParamStr(mCal.get(Calendar.YEAR)+1, mContext), mContext);
				}
				// The day moves only after the check, so the check sees the day being left.
				mCal.add(Calendar.DATE, 1);
			} else { 
				// Mirror case for backward flips: leaving day 1 of a year fetches the previous
				// year's data under the same conditions.
				if (mCal.get(Calendar.DAY_OF_YEAR) == 1 //年初第一天需要请求后台数据
						&& mCal.getTime().after(now)
						&& AlkLunarYiJi.checkNeedDownload(mContext, mCal.get(Calendar.YEAR)-1)) {

					HttpServer.setOnActionListener(new HttpServer.OnActionListener() {

						public void onAction(List<LuckyDaySimpleModel> dataList) {
							YiJiParam.dealResult(dataList, mContext);
						}
					});
					HttpServer.sendGet("http://lucky.example/platform/platform!luckyDay", YiJiParam.getParamStr(mCal.get(Calendar.YEAR)-1, mContext), mContext);
				}

				mCal.add(Calendar.DATE, -1);
			}

			if (mListener != null) {
				// The month is passed zero-based, as Calendar returns it.
				mListener.onChanged(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));
			}

			// The offset is cleared so the new day is drawn unshifted. The lists are reloaded
			// because their indices are relative to mCal.
			mMovingY = 0;
			loadFestival();
			loadGanZhi();
			loadJiuFu();
			invalidate();

			Intent it = new Intent("MainBroadCast");
			// These two extras carry empty strings, so receivers can only test whether they are
			// present.
			it.putExtra("date_change", "");
			it.putExtra("from_details", "");
			it.putExtra("ganzhi", mHoliday.calculateGanZhiNian());
			it.putExtra("YEAR", mCal.get(Calendar.YEAR));
			it.putExtra("MONTH", mCal.get(Calendar.MONTH));
			it.putExtra("DAY", mCal.get(Calendar.DAY_OF_MONTH));
			mContext.sendBroadcast(it);
		}
	};

	/**
	 * The lists and mHoliday must exist before the three loaders run, because the loaders clear,
	 * append and read them.
	 */
	private void init() {
		mIsMoving = false;
		mIsLoadPage = false;
		mMovingY = 0;
		mCal = Calendar.getInstance();
		mLastP = new Point();
		mPressP = new Point();

		mPaint = new Paint();
		mPaint.setColor(Color.RED);
		mPaint.setTextSize(32);
		mPaint.setStyle(Style.FILL);
		mPaint.setAntiAlias(true);

		mPaint1 = new Paint();
		mPaint1.setColor(Color.RED);
		mPaint1.setTextSize(32);
		mPaint1.setAntiAlias(true);

		mLunarPaint = new Paint();
		mLunarPaint.setColor(Color.RED);
		mLunarPaint.setTextSize(16);
		mPreLunar = new ArrayList<String>();
		mCurLunar = new ArrayList<String>();
		mNextLunar = new ArrayList<String>();
		mSolarFtv = new ArrayList<String>();
		mLunarFtv = new ArrayList<String>();
		mGanZhi = new ArrayList<String>();
		mJiuFu = new ArrayList<String>();
		mJieQi = new ArrayList<String>();

		mHoliday = AlkHoliday.getInstance();


		mYiBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.alk_yi);
		mJiBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.alk_ji);
		mLineBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.xian);
		// The divider image is stretched to the screen width minus BLANK_SPACE and is 8 px tall;
		// drawn at x = BLANK_SPACE / 2, it leaves 20 px on each side.
		mLineBitmap = Bitmap.createScaledBitmap(mLineBitmap, HardWareUtils.getWidth(mContext)-BLANK_SPACE, 8, true);

		loadFestival();
		loadGanZhi();
		loadJiuFu();
		IntentFilter filter = new IntentFilter("updateDetails");
		// Registered on the hosting context; the owner must call unregisterBroadCast when the view
		// is discarded.
		mContext.registerReceiver(mBroadCast, filter);

		// Multiplying by 1.0 forces floating-point division. For a screen 1.5 times the default
		// width, FONT_LARGE 28 becomes 42.
		mRate = (float)(1.0*HardWareUtils.getWidth(mContext)/HardWareUtils.DEFAULT_WIDTH);

		// The base sizes are reassigned before scaling, so scaling always starts from these
		// numbers and never compounds.
		FONT_XLARGE  = 200;
		FONT_LARGE   = 28;
		FONT_MID     = 24;
		FONT_SMALL   = 24;
		FONT_LSMALL  = 18;

		FONT_XLARGE  = (int)(FONT_XLARGE * mRate);
		FONT_LARGE	 = (int)(FONT_LARGE * mRate);
		FONT_MID	 = (int)(FONT_MID * mRate);
		FONT_SMALL	 = (int)(FONT_SMALL * mRate);
		FONT_LSMALL  = (int)(FONT_LSMALL * mRate);

	
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The view's full height is one page; it sets page positions and the flip threshold. Both
		// values are 0 before the first layout.
		mWidth = w;
		mHeight = h;
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mIsLoading) {
			return;
		}
		int _year = mCal.get(Calendar.YEAR);
		int _month = mCal.get(Calendar.MONTH);
		int _day = mCal.get(Calendar.DATE);

		mCal.add(Calendar.DAY_OF_MONTH, -1);
		if (mMovingY > 0) {
			paintPage(0, canvas);
		}

		mCal.add(Calendar.DAY_OF_MONTH, 1);
		paintPage(1, canvas);
		mCal.add(Calendar.DAY_OF_MONTH, 1);
		if (mMovingY < 0) {
			paintPage(2, canvas);
		}

		// Year, month and date are set back from the saved values rather than undoing the steps
		// with add.
		mCal.set(Calendar.YEAR, _year);
		mCal.set(Calendar.MONTH, _month);
		mCal.set(Calendar.DATE, _day);

		// The date shift is posted after the frame showing the completed slide, not done inside
		// drawing.
		if (mIsLoadPage) {
			mIsLoadPage = false;
			Message msg = mUpdateDateHandler.obtainMessage();
			msg.sendToTarget();
		}
	}

	/**
	 * Maps Date.getDay(), where 0 is Sunday and 6 is Saturday, to weekday strings; any other value
	 * yields "".
	 */
	private String getXingqi(Date date) {
		String xingqi = "";
		switch (date.getDay()) {
		case 0:
			xingqi = mContext.getString(R.string.sun);
			break;
		case 1:
			xingqi = mContext.getString(R.string.mon);
			break;
		case 2:
			xingqi = mContext.getString(R.string.tue);
			break;
		case 3:
			xingqi = mContext.getString(R.string.wen);
			break;
		case 4:
			xingqi = mContext.getString(R.string.thi);
			break;
		case 5:
			xingqi = mContext.getString(R.string.fri);
			break;
		case 6:
			xingqi = mContext.getString(R.string.sar);
			break;
		}
		return xingqi;
	}

	/**
	 * i is the page index (0 previous, 1 current, 2 next) into the lists, and mCal must already be
	 * on that page's date. The page top is mMovingY - mHeight + mHeight * i; with mHeight 1000 and
	 * offset -200, page 1 starts at -200 and page 2 at 800.
	 */
	private void paintPage(int i, Canvas canvas) {
		float start_x = BLANK_SPACE;
		float start_y = mMovingY + -mHeight + mHeight * i;
		float sper = 0;

		String text = "";
		int month = mCal.get(Calendar.MONTH) + 1;
		final int year   = mCal.get(Calendar.YEAR);
		final int day    = mCal.get(Calendar.DATE);

		Paint.FontMetrics fm;
		mPaint.setTextSize(FONT_LARGE);
		// Each line height is ceil(descent - top) + 2. The same formula advances start_y after
		// every drawn line, so the budget and the actual layout agree.
		float height_font_large = (float) (Math.ceil(mPaint.getFontMetrics().descent - mPaint.getFontMetrics().top) + 2);
		mPaint.setTextSize(FONT_MID);
		float height_font_mid = (float) (Math.ceil(mPaint.getFontMetrics().descent - mPaint.getFontMetrics().top) + 2);
		mPaint.setTextSize(FONT_SMALL);
		float height_font_small = (float) (Math.ceil(mPaint.getFontMetrics().descent - mPaint.getFontMetrics().top) + 2);
		mPaint.setTextSize(FONT_XLARGE);
		float height_font_xlarge = (float) (Math.ceil(mPaint.getFontMetrics().descent - mPaint.getFontMetrics().top) + 2);
		mPaint.setTextSize(FONT_LSMALL);
		float height_font_lsmall = (float) (Math.ceil(mPaint.getFontMetrics().descent - mPaint.getFontMetrics().top) + 2);

		// When either festival entry is non-null, one extra small line and one extra gap are
		// reserved in the height budget.
		boolean hasFtv = mSolarFtv.get(i) != null || mLunarFtv.get(i) != null;

		//剩余高度平分为若干间隔
		float remain_height = mHeight - (30 * mRate) - height_font_large -
				height_font_mid  - height_font_xlarge - height_font_small - 2  - height_font_small - (hasFtv ? height_font_small : 0) - height_font_lsmall;

		// The height left after fixed margins, line heights and the 2 px divider is shared equally
		// among the gaps. For example, 600 px leftover gives 100 px gaps without a festival and
		// about 85.7 px with one.
		int spaceNumber = ( hasFtv ? 1 : 0 ) + ROW_NUM;
		sper = remain_height / spaceNumber;
		// The first gap sits above the first line.
		start_y += sper;

		//1,line
		mPaint.setTextSize(FONT_LARGE);
		mPaint.setColor(Color.WHITE);

		fm = mPaint.getFontMetrics();
		// Zero-based month plus one, padded to two digits, for example "2024-03".
		text =year + "-" + (month >= 10 ? "" : "0") + month;

		// 计算左侧日期的起始x
		start_x = BLANK_SPACE;
		// drawText takes a baseline; subtracting the negative ascent puts the text's top at
		// start_y, a pattern repeated for every line.
		canvas.drawText(text, start_x, start_y - fm.ascent, mPaint);

		//农历
		text = mContext.getString(R.string.lunar);
		// Lunar date for this page, drawn right-aligned on the same row as the year and month.
		AlkLunar l = new AlkLunar(mCal);
		text += l.toString3();
		mPaint.setTextSize(FONT_LARGE);

		// 计算右侧的x轴,
		canvas.drawText(text, mWidth - mPaint.measureText(text) - BLANK_SPACE, start_y - fm.ascent, mPaint);

		//2,line
		start_y = (float) (start_y + (Math.ceil(fm.descent - fm.top) + 2));
		mPaint.setTextSize(FONT_MID);
		mPaint.setColor(Color.WHITE);
		fm = mPaint.getFontMetrics();
		text = getXingqi(mCal.getTime());
		canvas.drawText(text, start_x, start_y - fm.ascent, mPaint);
		String bottom_content ;
		// The right side of the weekday row shows the solar term when the day has one, otherwise
		// the jiufu text, which is blank outside any period.
		if(mJieQi.get(i) != null) {
			mPaint.setTextSize(FONT_SMALL);
			bottom_content = mJieQi.get(i);
			canvas.drawText(bottom_content, mWidth - BLANK_SPACE - mPaint.measureText(bottom_content), start_y - fm.ascent, mPaint);
		} else {
			mPaint.setTextSize(FONT_SMALL);
			bottom_content = mJiuFu.get(i);
			canvas.drawText(bottom_content, mWidth - BLANK_SPACE - mPaint.measureText(bottom_content), start_y - fm.ascent, mPaint);
		}

		//3,line
		start_y = (float) (start_y + (Math.ceil(fm.descent - fm.top) + 2));
		mPaint.setTextSize(FONT_XLARGE);
		mPaint.setColor(Color.WHITE);

		mPaint1.setTextSize(height_font_small);
		fm = mPaint.getFontMetrics();
		// Day of month centred in the extra-large font; start_x then marks its right edge.
		text = String.valueOf(day);
		//居中显示日期
		start_x = (mWidth - mPaint.measureText(text)) / 2;
		canvas.drawText(text, start_x, start_y - fm.ascent, mPaint);

		// calculate x start position using width of day_date or lunar_date.
		start_x = start_x + mPaint.measureText(text);

		//FTV
		text = "";
		// Lunar festival first, then the solar one after two spaces; the row and its trailing gap
		// appear only when the combined text is non-empty.
		if (mLunarFtv.get(i).length() != 0) {
			text += mLunarFtv.get(i);
		}
		if (mSolarFtv.get(i).length() != 0) {
			text += "  " + mSolarFtv.get(i);
		}
		if (text.length() != 0) {//4,line ftv
			start_y = (float) (start_y + (Math.ceil(fm.descent - fm.top) + 2));
			mPaint.setTextSize(FONT_SMALL);
			mPaint.setColor(Color.WHITE);
			fm = mPaint.getFontMetrics();
			start_x = (mWidth - mPaint.measureText(text)) / 2;
			canvas.drawText(text, start_x, start_y - fm.ascent, mPaint);

			//起点y坐标增加
			start_y += sper;
		}
		// Ganzhi line centred one line below the previous row.
		start_y = (float) (start_y + (Math.ceil(fm.descent - fm.top) + 2));
		mPaint.setTextSize(FONT_SMALL);
		mPaint.setColor(Color.WHITE);
		fm = mPaint.getFontMetrics();
		String ganzhi = mGanZhi.get(i);
		start_x = (mWidth - mPaint.measureText(ganzhi)) / 2;
		canvas.drawText(ganzhi, start_x, start_y - fm.ascent, mPaint);

		//5,line
		//draw color line
		mPaint.setColor(0xff676767);

		// A 2 px grey divider with one gap above it and one below.
		start_y = start_y + (float) (Math.ceil(fm.descent - fm.top) + 2) + sper;
		canvas.drawRect(BLANK_SPACE, start_y, mWidth - BLANK_SPACE, start_y+2, mPaint);
		start_y += sper;

		//6,7,line yi ji
		AlkLunarYiJi yiji = new AlkLunarYiJi(mCal, mContext);
		if(yiji.isExsits()){
			mPaint.setTextSize(FONT_SMALL);
			fm = mPaint.getFontMetrics();
			mPaint.setColor(Color.WHITE);
			text = "" + yiji.getSimpleYi();
			// Because the test is >=, a text of exactly 14 characters also gets "...", and a
			// 20-character text becomes its first 14 plus "...".
			if ( text.length() >= YI_JI_MAX_LENGTH ) {
				text = text.substring(0, YI_JI_MAX_LENGTH);
				text += "...";
			}

			// The icon is centred vertically within one small-font line height.
			canvas.drawBitmap(mYiBitmap, BLANK_SPACE, ( height_font_small - mYiBitmap.getHeight() ) / 2 + start_y, mPaint);


			// Only the current page records the rows' position, so taps are tested against the
			// page that is on screen.
			if (i == 1) {
				mYiJiStart_x = BLANK_SPACE ;
				mYiJiStart_y = start_y ;
			}

			// Text starts one icon width plus two margins from the left edge.
			canvas.drawText(text, mYiBitmap.getWidth() + BLANK_SPACE + BLANK_SPACE , start_y - fm.ascent , mPaint);

			text = "" + yiji.getSimpleJi();
			if ( text.length() >= YI_JI_MAX_LENGTH ) {
				text = text.substring(0, YI_JI_MAX_LENGTH);
				text += "...";
			}

			// The ji row sits one small-font line below the yi row.
			start_y += (float)(Math.ceil(fm.descent - fm.top) + 2);
			canvas.drawBitmap(mJiBitmap, BLANK_SPACE, ( height_font_small - mJiBitmap.getHeight() ) / 2 + start_y, mPaint);
			canvas.drawText(text,  mJiBitmap.getWidth() + BLANK_SPACE + BLANK_SPACE, start_y - fm.ascent, mPaint);
		}

		//8, line
		// 绘制 底部 text
		mPaint.setTextSize(FONT_LSMALL);
		mPaint.setColor(Color.WHITE);

		// Days in this year (365 or 366 from getActualMaximum) and this day's ordinal within the
		// year.
		text = mContext.getString(R.string.details_bottom_str1) + mCal.getActualMaximum(Calendar.DAY_OF_YEAR) + mContext.getString(R.string.details_bottom_str2);
		text += "," + mContext.getString(R.string.details_bottom_str3) + mCal.get(Calendar.DAY_OF_YEAR) + mContext.getString(R.string.details_bottom_str2);

		// 增加 line 和底部 text 的间隔
		start_y = mHeight * i + mMovingY - 15 - (float) (Math.ceil(fm.descent - fm.top) + 2);
		//居中显示底部 text
		canvas.drawText(text, (mWidth - mPaint.measureText(text)) / 2, start_y - fm.ascent, mPaint);

		// 绘制 横线
		canvas.drawBitmap(mLineBitmap, BLANK_SPACE / 2, mHeight * i + mMovingY - 10, mPaint);
	}

	public void setCalendarListener(AlkCalendarListener l) {
		mListener = l;
	}

	/**
	 * Keeps the largest Manhattan step seen this gesture; moving from (100,200) to (103,204) gives
	 * 7, which exceeds 5 and marks a drag.
	 */
	private void calculateDisplacement(int x, int y) {
		mDisplayment = Math.max(mDisplayment, Math.abs(x - mLastP.x) + Math.abs(y - mLastP.y));
	}

	/**
	 * Weekday of the month's first day, renumbered 1 = Monday to 7 = Sunday from Calendar's 1 =
	 * Sunday. The day is set to 1 temporarily and then restored.
	 */
	private int getDayOfWeek() {
		int _day = mCal.get(Calendar.DAY_OF_MONTH);

		mCal.set(Calendar.DAY_OF_MONTH, 1);
		int dayOfWeek = mCal.get(Calendar.DAY_OF_WEEK);
		dayOfWeek = dayOfWeek == 1 ? 7 : (dayOfWeek - 1);

		mCal.set(Calendar.DAY_OF_MONTH, _day);
		return dayOfWeek;
	}

	private void touchLogic() {
		if (mDisplayment > MAX_DISPLAYMENT) {
			mIsMoving = true;
		} else {
			mIsMoving = false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = true;
		if (mIsAutoMoving) {
			handled = super.dispatchTouchEvent(event);
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A new press resets all gesture state and the offset, and records where and when it
			// started.
			mLastP.x = (int) event.getX();
			mLastP.y = (int) event.getY();
			mPressP.x = mLastP.x;
			mPressP.y = mLastP.y;

			mIsMoving = false;
			mIsLongEvent = false;
			mIsAutoMoving = false;
			mIsClick = false;
			mDisplayment = 0;
			mMovingY = 0;
			mPressTime = System.currentTimeMillis();
		} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
			calculateDisplacement((int) event.getX(), (int) event.getY());
			touchLogic();
			// Holding within the threshold for 200 ms turns on click mode, which stays on until
			// the next press, so later moves only redraw.
			if (!mIsMoving
					&& System.currentTimeMillis() - mPressTime >= CLICK_DELAY) {
				mIsClick = true;

			}
			if (mIsClick) {
				// 避免点击时松手时出现两次内容改变
				invalidate();
			} else {
				if (mListener != null) {
					// The listener sees the offset before this event's delta is added.
					mListener.onMoving(mMovingY);
				}
				if (mIsMoving) {
					// Only vertical movement since the last event moves the page; x is ignored.
					mMovingY = (int) (mMovingY + (event.getY() - mLastP.y));
				}
				mLastP.x = (int) event.getX();
				mLastP.y = (int) event.getY();
				invalidate();
			}
		} else if (MotionEvent.ACTION_UP == event.getAction()) {

			mPressTime = 0;
			if (mIsMoving) {
				mIsMoving = false;
				mIsAutoMoving = true;
				Message msg = mHandle.obtainMessage();
				// With mHeight 1000, a release at 150 snaps back in steps of 30, while a release
				// at 300 completes a previous-day flip in steps of 140. Each step is raised to at
				// least 1 so the slide always ends.
				if (Math.abs(mMovingY) <= mHeight / AUTOMOVING_TIMES) {
					msg.arg1 = Math.abs(mMovingY) / AUTOMOVING_TIMES;

					msg.arg1 = msg.arg1 <=0 ? 1 : msg.arg1;
					msg.what = SLIDE_BACK;
				} else if (mMovingY < 0) {
					msg.arg1 = (mHeight - Math.abs(mMovingY)) / AUTOMOVING_TIMES;

					msg.arg1 = msg.arg1 <=0 ? 1 : msg.arg1;
					msg.what = SLIDE_NEXT_PAGE;
				} else if (mMovingY > 0) {
					msg.arg1 = (mHeight - Math.abs(mMovingY)) / AUTOMOVING_TIMES;

					msg.arg1 = msg.arg1 <=0 ? 1 : msg.arg1;
					msg.what = SLIDE_PRVE_PAGE;
				}
				msg.sendToTarget();
			} else if (mListener != null) {
				// A release that wasn't a drag opens the yi/ji dialog when it lands within the
				// yi/ji rows; this path requires a listener to be set.
				if (!mIsLongEvent) {
					int yijiPos = invalidateTouch(event.getX(), event.getY());

					if (yijiPos != -1) {

						mIsClick = true;

						// The dialog receives the full yi and ji texts, not the truncated
						// summaries, plus a title flag of 1.
						Intent it = new Intent(mContext, AlkYiJiDlgActivity.class);
						AlkLunarYiJi yiji = new AlkLunarYiJi(mCal, mContext);
						String text = yiji.getYi();
						it.putExtra("title", 1);
						it.putExtra("yi_context", text);

						text = yiji.getJi();
						it.putExtra("ji_context", text);

						mContext.startActivity(it);

						mIsClick = false;
					}
				}
			}
		}
		return handled;
	}

	/**
	 * Returns the live Calendar; changing it moves the view's date without reloading the page
	 * lists.
	 */
	public Calendar getDate(){
		return mCal;
	}

	/**
	 * Returns 1 when y lies within two small-font lines starting at mYiJiStart_y, otherwise -1; x
	 * is not checked.
	 */
	private int invalidateTouch(float x, float y) {
		mPaint.setTextSize(FONT_SMALL);
		float height_font_small = (float) (Math.ceil(mPaint.getFontMetrics().descent - mPaint.getFontMetrics().top) + 2);

		if ( y < mYiJiStart_y || y > mYiJiStart_y + 2.f * height_font_small ) {
			return -1;
		}
		else
			return 1;
	}

	/**
	 * Copies only year, month and date. The page lists are refreshed when this view's own receiver
	 * gets the broadcast, which arrives asynchronously.
	 */
	public void setCalendar(Calendar c) {
		mCal.set(Calendar.YEAR, c.get(Calendar.YEAR));
		mCal.set(Calendar.MONTH, c.get(Calendar.MONTH));
		mCal.set(Calendar.DATE, c.get(Calendar.DATE));
		
		Intent it = new Intent("updateDetails");
		it.putExtra("YEAR", mCal.get(Calendar.YEAR));
		it.putExtra("MONTH", mCal.get(Calendar.MONTH));
		it.putExtra("DAY", mCal.get(Calendar.DAY_OF_MONTH));
		mContext.sendBroadcast(it);
	}

	public Calendar getCalendar(){
		return mCal;
	}

	private BroadcastReceiver mBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each field falls back to a fixed default when its extra is missing, then the lists
			// are rebuilt and the view redraws.
			mCal.set(Calendar.YEAR, intent.getIntExtra("YEAR", 1900));
			mCal.set(Calendar.MONTH, intent.getIntExtra("MONTH", 1));
			mCal.set(Calendar.DATE, intent.getIntExtra("DAY", 1));

			loadGanZhi();
			loadFestival();
			loadJiuFu();
			invalidate();
		}
	};

	/**
	 * For the previous, current and next day, it finds the solar term by exact key and the jiufu
	 * period containing the day. Keys are year * 10000 + zero-based month * 100 + day, so 15 March
	 * 2024 is 20240215.
	 */
	private void loadJiuFu() {
		int year = mCal.get(Calendar.YEAR);
		int month = mCal.get(Calendar.MONTH);
		int day = mCal.get(Calendar.DATE);

		// 86,400,000 ms, which still fits in an int.
		final long DAY_MILLION = 1000 * 60 * 60 * 24;

		Set<Integer> keySet =mHoliday.JIUFU.keySet();
		Iterator<Integer> it = keySet.iterator();

		Set<Integer> JieQikeySet =mHoliday.JIEQI.keySet();
		Iterator<Integer> jieqi_it = JieQikeySet.iterator();

		mJiuFu.clear();
		mJieQi.clear();
		//前一天的数据
		mCal.add(Calendar.DAY_OF_MONTH, -1);
		mHoliday.set(mCal);

		it = keySet.iterator();

		//get jieqi
		jieqi_it = JieQikeySet.iterator();
		boolean bingo = false;
		int key = 0;

		// Same key encoding as JIEQI, so a plain equality test finds the day.
		int cur = mCal.get(Calendar.YEAR)*10000 + mCal.get(Calendar.MONTH)*100 + mCal.get(Calendar.DATE);
		int i = 0;
		// Linear scan that stops at the first match; null is appended otherwise so the list keeps
		// three entries.
		while(jieqi_it.hasNext()) {
			key = jieqi_it.next();
			if(key == cur) {
				mJieQi.add(mHoliday.JIEQI.get(key));
				bingo = true;
				break;
			}
		}
		if(!bingo) {
			mJieQi.add(null);
		}

		bingo = false;
		//get jiufu
		i = 0;
		// The first three keys in the key set's iteration order get a 10-day window and later keys
		// a 9-day one. Both bounds are exclusive and are compared with mCal's full timestamp,
		// including its time of day.
		while(it.hasNext()) {
			key = it.next();

			if(i < 3) {
				// The key stores a zero-based month, so key 20240611 is 11 July.
				Date date_start = new Date(key/10000-1900, key%10000/100, key%10000%100);
				Date date_end = new Date(date_start.getTime() + 10 * DAY_MILLION);
				if(mCal.getTime().after(date_start)
						&& mCal.getTime().before(date_end) ){
					bingo = true;
					break;
				}

			} else {
				Date date_start = new Date(key/10000-1900, key%10000/100, key%10000%100);
				Date date_end = new Date(date_start.getTime() + 9 * DAY_MILLION);
				if(mCal.getTime().after(date_start)
						&& mCal.getTime().before(date_end)) {
					bingo = true;
					break;
				}
			}
			++i;
		}

		if(bingo) {
			final int year_1 = key/10000;
			final int month_1 = key%10000/100;
			final int day_1 = key%10000%100;
			Date date = new Date(year_1-1900, month_1, day_1);
			// Days since the period start, truncated plus one: noon on the third day is 2.5 days,
			// which becomes 2 and then 3, giving "(第3天)".
			long between = (mCal.getTime().getTime() - date.getTime()) / DAY_MILLION + 1;
			mJiuFu.add(mHoliday.JIUFU.get(key) + "(第" + between +"天)");
		} else {
			// Outside any period the three pages get "", " " and "  " respectively.
			mJiuFu.add("");
		}

		//当前
		mCal.add(Calendar.DAY_OF_MONTH, 1);
		mHoliday.set(mCal);

		it = keySet.iterator();

		//get jieqi
		jieqi_it = JieQikeySet.iterator();
		bingo = false;
		key = 0;

		cur = mCal.get(Calendar.YEAR)*10000 + mCal.get(Calendar.MONTH)*100 + mCal.get(Calendar.DATE);
		while(jieqi_it.hasNext()) {
			key = jieqi_it.next();
			if(key == cur) {
				mJieQi.add(mHoliday.JIEQI.get(key));
				bingo = true;
				break;
			}
		}
		if(!bingo) {
			mJieQi.add(null);
		}

		bingo = false;
		//get jiufu
		i = 0;
		while(it.hasNext()) {
			key = it.next();

			if(i < 3) {
				Date date_start = new Date(key/10000-1900, key%10000/100, key%10000%100);
				Date date_end = new Date(date_start.getTime() + 10 * DAY_MILLION);
				if(mCal.getTime().after(date_start)
						&& mCal.getTime().before(date_end) ){
					bingo = true;
					break;
				}

			} else {
				Date date_start = new Date(key/10000-1900, key%10000/100, key%10000%100);
				Date date_end = new Date(date_start.getTime() + 9 * DAY_MILLION);
				if(mCal.getTime().after(date_start)
						&& mCal.getTime().before(date_end)) {
					bingo = true;
					break;
				}
			}
			++i;
		}

		if(bingo) {
			final int year_1 = key/10000;
			final int month_1 = key%10000/100;
			final int day_1 = key%10000%100;
			Date date = new Date(year_1-1900, month_1, day_1);
			long between = (mCal.getTime().getTime() - date.getTime()) / DAY_MILLION + 1;
			mJiuFu.add(mHoliday.JIUFU.get(key) + "(第" + between +"天)");
		} else {
			mJiuFu.add(" ");
		}

		//当前+1
		mCal.add(Calendar.DAY_OF_MONTH, 1);
		mHoliday.set(mCal);

		it = keySet.iterator();

		//get jieqi
		jieqi_it = JieQikeySet.iterator();
		bingo = false;
		key = 0;

		cur = mCal.get(Calendar.YEAR)*10000 + mCal.get(Calendar.MONTH)*100 + mCal.get(Calendar.DATE);
		while(jieqi_it.hasNext()) {
			key = jieqi_it.next();
			if(key == cur) {
				mJieQi.add(mHoliday.JIEQI.get(key));
				bingo = true;
				break;
			}
		}
		if(!bingo) {
			mJieQi.add(null);
		}

		bingo = false;
		//get jiufu
		i = 0;
		while(it.hasNext()) {
			key = it.next();

			if(i < 3) {
				Date date_start = new Date(key/10000-1900, key%10000/100, key%10000%100);
				Date date_end = new Date(date_start.getTime() + 10 * DAY_MILLION);
				if(mCal.getTime().after(date_start)
						&& mCal.getTime().before(date_end) ){
					bingo = true;
					break;
				}

			} else {
				Date date_start = new Date(key/10000-1900, key%10000/100, key%10000%100);
				Date date_end = new Date(date_start.getTime() + 9 * DAY_MILLION);
				if(mCal.getTime().after(date_start)
						&& mCal.getTime().before(date_end)) {
					bingo = true;
					break;
				}
			}
			++i;
		}

		if(bingo) {
			final int year_1 = key/10000;
			final int month_1 = key%10000/100;
			final int day_1 = key%10000%100;
			Date date = new Date(year_1-1900, month_1, day_1);
			long between = (mCal.getTime().getTime() - date.getTime()) / DAY_MILLION + 1;
			mJiuFu.add(mHoliday.JIUFU.get(key) + "(第" + between +"天)");
		} else {
			mJiuFu.add("  ");
		}

		// mCal is back on the original date; mHoliday stays set to the following day.
		mCal.set(Calendar.YEAR, year);
		mCal.set(Calendar.MONTH, month);
		mCal.set(Calendar.DATE, day);
	}

	/**
	 * One line per page from mHoliday after set(): ganzhi year with shengxiao in 【】, then ganzhi
	 * month and ganzhi day, each followed by its label.
	 */
	private void loadGanZhi() {
		final int year = mCal.get(Calendar.YEAR);
		final int month = mCal.get(Calendar.MONTH);
		final int day = mCal.get(Calendar.DATE);

		mGanZhi.clear();

		//前一天的数据
		mCal.add(Calendar.DAY_OF_MONTH, -1);

		mHoliday.set(mCal);

		// 甲子鼠年 乙丑牛年 丙寅虎年 丁卯兔年
		// 戊辰龙年 己巳蛇年 庚午马年 辛未羊年
		// 壬申猴年 癸酉鸡年 甲戌狗年 乙亥猪年
		mGanZhi.add(mHoliday.calculateGanZhiNian() + mContext.getString(R.string.year) + " "
				+ "【" + mHoliday.shengxiao + "】" + " " + mHoliday.calculateGanZhiYue()
				+ mContext.getString(R.string.month) + " " + mHoliday.calculateGanZhiRi()
				+ mContext.getString(R.string.day));

		//当前的数据
		mCal.add(Calendar.DAY_OF_MONTH, 1);

		mHoliday.set(mCal);
		mGanZhi.add(mHoliday.calculateGanZhiNian() + mContext.getString(R.string.year) + " "
				+ "【" + mHoliday.shengxiao + "】" + " " + mHoliday.calculateGanZhiYue()
				+ mContext.getString(R.string.month) + " " + mHoliday.calculateGanZhiRi()
				+ mContext.getString(R.string.day));

		//后一天的数据
		mCal.add(Calendar.DAY_OF_MONTH, 1);

		mHoliday.set(mCal);
		mGanZhi.add(mHoliday.calculateGanZhiNian() + mContext.getString(R.string.year) + " "
				+ "【" + mHoliday.shengxiao + "】" + " " + mHoliday.calculateGanZhiYue()
				+ mContext.getString(R.string.month) + " " + mHoliday.calculateGanZhiRi()
				+ mContext.getString(R.string.day));

		// Restores the date the method started from.
		mCal.set(Calendar.YEAR, year);
		mCal.set(Calendar.MONTH, month);
		mCal.set(Calendar.DATE, day);
	}

	/**
	 * The solar and lunar festival fields are read right after each set(); either can be null,
	 * which paintPage's hasFtv test relies on.
	 */
	private void loadFestival() {
		mSolarFtv.clear();
		mLunarFtv.clear();

		final int year = mCal.get(Calendar.YEAR);
		final int month = mCal.get(Calendar.MONTH);
		final int day = mCal.get(Calendar.DATE);

		AlkHoliday holiday = AlkHoliday.getInstance();
		holiday.set(mCal);
		//前一天的数据
		mCal.add(Calendar.DAY_OF_MONTH, -1);
		holiday.set(mCal);
		mSolarFtv.add(holiday.solarFestival);
		mLunarFtv.add(holiday.lunarFestival);

		//当前的数据
		mCal.add(Calendar.DAY_OF_MONTH, 1);
		holiday.set(mCal);
		mSolarFtv.add(holiday.solarFestival);
		mLunarFtv.add(holiday.lunarFestival);

		//后一天的数据
		mCal.add(Calendar.DAY_OF_MONTH, 1);
		holiday.set(mCal);
		mSolarFtv.add(holiday.solarFestival);
		mLunarFtv.add(holiday.lunarFestival);

		// Restores the original date.
		mCal.set(Calendar.YEAR, year);
		mCal.set(Calendar.MONTH, month);
		mCal.set(Calendar.DATE, day);
	}

	public void unregisterBroadCast(){
		// Pairs with the registration in init; unregistering a receiver that isn't registered
		// throws IllegalArgumentException.
		mContext.unregisterReceiver(mBroadCast);
	}

	/**
	 * Replaces mCal with the current time and broadcasts "updateMain"; it doesn't reload the lists
	 * or redraw.
	 */
	private void backToToday(){
		mCal = Calendar.getInstance();

		Intent intent = new Intent("updateMain");
		intent.putExtra("YEAR", mCal.get(Calendar.YEAR));
		intent.putExtra("MONTH", mCal.get(Calendar.MONTH));
		intent.putExtra("DAY", mCal.get(Calendar.DAY_OF_MONTH));
		mContext.sendBroadcast(intent);	 
	}
}
