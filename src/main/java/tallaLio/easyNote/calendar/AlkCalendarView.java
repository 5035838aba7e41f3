/*
 * Draws a scrollable month grid of seven columns and six rows, with day numbers, lunar dates,
 * festival labels and per-day marker bitmaps, and turns vertical drags into month changes. onDraw
 * paints the previous, current and next months stacked at vertical origins -height, 0 and +height,
 * all shifted by mMovingY, reading lists and maps that loadLunar and loadHoliday rebuild around
 * mCal. dispatchTouchEvent turns presses into long click, click and double click events; after a
 * drag it posts steps to mHandle, which animates mMovingY. When a slide reaches a full page,
 * mHandle sets mIsLoadPage, and the next onDraw triggers mUpdateDateHandler to move mCal by one
 * month. mCal is shared by all of these and is moved temporarily while drawing and loading, then
 * restored; date changes are also sent and received as broadcasts.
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
import android.graphics.Paint.FontMetrics;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Each instance registers mBroadCast in init and keeps it until unRegisterBroadCast is called, so
 * whoever owns the view must call that when discarding it.
 */
public class AlkCalendarView extends View{
    /**
     * Month being shown and the selected day. Draw, load and touch helpers move it to other months
     * or to day 1 as scratch and then restore year, month and day, so any new helper that moves it
     * must restore it too.
     */
    private Calendar mCal;
    private Paint mPaint;
    private Paint mLinePaint;
    private Paint mLunarPaint;
    /**
     * Lunar dates for the previous, current and next month. Entry i is day i+1, so each list must
     * hold exactly as many entries as its month has days, because onDraw and loadHoliday index
     * them by day.
     */
    private List<AlkLunar> mPreLunar;
    private List<AlkLunar> mCurLunar;
    private List<AlkLunar> mNextLunar;
    /**
     * mLastP is the latest touch point, updated on every move; mPressP is the ACTION_DOWN point
     * used to find the pressed cell; mHighP is the top-left pixel of the highlighted cell in
     * current-month coordinates, or -1,-1 for none.
     */
    private Point mLastP;
    private Point mPressP;
    private Point mHighP;
    /**
     * Vertical drag offset in pixels, applied to all three stacked months. Positive reveals the
     * previous month above, negative the next month below; snapping ends at 0 or at exactly plus
     * or minus mHeight.
     */
    private int mMovingY;
    private Bitmap mTodayBmp;
    private Bitmap mBanBitmap;
    private Bitmap mXiuBitmap;
    private Bitmap mLineBmp;
    private List<AlkBanXiu> mBanXiu;
    /**
     * 0 puts Sunday in column 0; any other value makes Monday column 0 and Sunday column 6 (see
     * getDayOfWeek). onDraw colours weekend columns red only for modes 0 and 1.
     */
    private int mShowMode;
    /**
     * Base text sizes, rescaled in init by the screen width ratio.
     */
    private int DAY_FONT = 32;
    private int LUNAR_FONT = 16;
    
    /**
     * mIsMoving turns true once the drag passes MAX_DISPLAYMENT; mIsAutoMoving stays true while
     * mHandle steps the snap animation and makes dispatchTouchEvent skip its own handling;
     * mIsClick and mIsDoubleClick record whether the highlighted cell was already tapped once.
     */
    private boolean mIsMoving;
    private boolean mIsAutoMoving;
    private boolean mIsLongEvent;
    private boolean mIsClick;
    private boolean mIsDoubleClick;
    /**
     * Set by mHandle when a page slide reaches a full page; onDraw consumes it and posts to
     * mUpdateDateHandler, which reads mAction to pick the direction.
     */
    private boolean mIsLoadPage;
    private int mAction;
    private int mWidth;
    private int mHeight;
    /**
     * Six rows of seven always fit a month: the latest start column is 6, and 6 + 31 days = 37
     * cells, under 42.
     */
    private static final int COL_NUM = 7;
    private static final int ROW_NUM = 6;
    /**
     * Largest per-event Manhattan move since ACTION_DOWN, in pixels, compared with MAX_DISPLAYMENT
     * to tell a drag from a tap.
     */
    private int mDisplayment;
    // 判定容忍度
    private static final int MAX_DISPLAYMENT = 20;
    // 每次自动步近的次数
    private static final int AUTOMOVING_TIMES = 5;
    // 自动滑动回缩
    private static final int SLIDE_BACK = 1;
    // 自动滑动到下页
    private static final int SLIDE_NEXT_PAGE = 2;
    // 自动滑动到上页
    private static final int SLIDE_PRVE_PAGE = 3;
    private static final int ACTION_PREV = 1;
    private static final int ACTION_NEXT = 2;
    /**
     * Milliseconds. A press held at least LONGCLICK_DELAY while move events arrive counts as a
     * long click; a release within CLICK_DELAY of the press can set or confirm the highlight.
     */
    private static final int LONGCLICK_DELAY = 800;
    private static final int CLICK_DELAY = 200;
    private static final int TOUCH_DELAY = 500;
    /**
     * Mutable pixel coordinate pair used for the touch points and the highlight.
     */
    public class Point {
        int x;
        int y;
    }
    
    AlkCalendarListener mListener;
    /**
     * Labels for the three loaded months, all refilled by loadHoliday. Solar and lunar holiday
     * keys are month * 1000 + day, so month 3, day 8 gives 3008; JIEQI and JIUFU keys are year *
     * 10000 + zero-based month * 100 + day.
     */
    private HashMap<Integer, String> mLunarHoliday;
    private HashMap<Integer, String> mSolorHoliday;
    private HashMap<Integer, String> mLunarJIEQI;
    private HashMap<Integer, String> mLunarJIUFU;
    /**
     * Source of the festival tables, set to each month in turn by loadHoliday.
     */
    private AlkHoliday mHoliday;
    
    /**
     * Highlight bitmap scaled to one cell in onSizeChanged. invalidateTouch takes its width as the
     * cell width, so touches can only be judged after the first size change.
     */
    private Bitmap mHbmp;
    /**
     * Time of ACTION_DOWN in milliseconds, reset to 0 on release.
     */
    private long mPressTime;
    private long mLastTouchTime;
    private Context mContext;
    /**
     * mInitFlag is set once the view has a size, which relocateHPostion needs in order to compute
     * cell positions.
     */
    private boolean mInitFlag;
    private boolean mNeedRefresh;
    
    /**
     * All three constructors keep the context before init, which needs it for resources, screen
     * width and receiver registration.
     */
    public AlkCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }
    
    public AlkCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }
    
    public AlkCalendarView(Context context) {
        super(context);
        mContext = context;
        init();
    }
    
    private void init() {
     // 调整字体大小
     float rate = (1.0f * HardWareUtils.getWidth(mContext) / HardWareUtils.DEFAULT_WIDTH);
     // Both sizes scale by screen width over HardWareUtils.DEFAULT_WIDTH; a screen 1.5 times the
     // default width gives DAY_FONT 48 and LUNAR_FONT 24, truncated to int.
     DAY_FONT = 32;
     LUNAR_FONT = 16;
     DAY_FONT = (int) (DAY_FONT * rate);
     LUNAR_FONT = (int) (LUNAR_FONT * rate);
        
        mIsMoving = false;
        mIsLoadPage = false;
        mMovingY = 0;
        mCal = Calendar.getInstance();
        mLastP = new Point();
        mPressP = new Point();
        mHighP = new Point();
        // -1 in both coordinates means no highlighted cell, and onDraw then skips the highlight.
        mHighP.x = -1;
        mHighP.y = -1;
        
        // 分割线
        mLinePaint = new Paint();
        mLinePaint.setColor(0xffffffff);
        // mPaint's colour is changed per cell in onDraw for weekend columns, and the same paint is
        // used for the cell bitmaps.
        mPaint = new Paint();
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setTextSize(DAY_FONT);
        mPaint.setAntiAlias(true);
        mLunarPaint = new Paint();
        mLunarPaint.setColor(Color.rgb(0xFF, 0x30, 0x00));
        mLunarPaint.setTextSize(LUNAR_FONT);
        mLunarPaint.setAntiAlias(true);
        
        mPreLunar = new ArrayList<AlkLunar>();
        mCurLunar = new ArrayList<AlkLunar>();
        mNextLunar = new ArrayList<AlkLunar>();
        
        mSolorHoliday = new HashMap<Integer, String>();
        mLunarHoliday = new HashMap<Integer, String>();
        mLunarJIEQI = new HashMap<Integer, String>();
        mLunarJIUFU = new HashMap<Integer, String>();
        mBanXiu = new ArrayList<AlkBanXiu>();
        
        mHoliday = AlkHoliday.getInstance();
        mShowMode = 0;
        // loadLunar must run before loadHoliday, because loadHoliday reads the lunar lists to
        // build the lunar holiday keys.
        loadLunar();
        loadHoliday();
        // 接受广播
        IntentFilter filter = new IntentFilter();
        // The view listens for the same action that setCalendar sends, so a date set there comes
        // back through mBroadCast, which repositions the highlight and redraws.
        filter.addAction("updateMain");
        mContext.registerReceiver(mBroadCast, filter);
        mBanBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.alk_ban);
        mXiuBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.alk_xiu);
        mLineBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.xian);
        // The divider is scaled to screen width minus 40 pixels and drawn at x = 20, leaving a
        // 20-pixel margin on each side.
        mLineBmp = Bitmap.createScaledBitmap(mLineBmp, HardWareUtils.getWidth(mContext)-40, 8, true);

        // Fixed marker entries with year, 1-based month and day. onDraw finds a cell's entry with
        // indexOf on a probe object, so matching relies on AlkBanXiu.equals; the type picks
        // mBanBitmap for BAN and mXiuBitmap otherwise.
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 1, 1));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 1, 31));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 2, 1));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 2, 2));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 2, 3));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 2, 4));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 2, 5));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 2, 6));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 2, 6));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.BAN, 2014, 1, 26));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.BAN, 2014, 2, 8));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 4, 5));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 4, 7));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 5, 1));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 5, 2));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 5, 3));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.BAN, 2014, 5, 4));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 6, 2));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 9, 8));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.BAN, 2014, 9, 28));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 10, 1));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 10, 2));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 10, 3));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 10, 4));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 10, 5));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 10, 6));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.XIU, 2014, 10, 7));
        mBanXiu.add(new AlkBanXiu(AlkBanXiu.BAN, 2014, 10, 11));
    }
    
    /**
     * Cell size depends on the view size, so both cell bitmaps are rescaled here to width/7 by
     * height/6 and the highlight is repositioned; mInitFlag records that sizes are now known.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mInitFlag = true;
        mWidth = w;
        mHeight = h;
        int height = mHeight / ROW_NUM;     
        mHbmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.alk_today_icon);
        // The unscaled decode is replaced by its scaled copy, so only the cell-sized bitmap is
        // kept in the field.
        mHbmp = Bitmap.createScaledBitmap(mHbmp, mWidth / COL_NUM, height, false);
        mTodayBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.alk_today1_icon);
        mTodayBmp = Bitmap.createScaledBitmap(mTodayBmp, mWidth / COL_NUM, height, false);
        relocateHPostion();
    }

    
    /**
     * Each cell shows, top down, an optional marker bitmap and today bitmap at the cell top, the
     * day number, the lunar text and at most one extra label. The previous page is drawn only for
     * a downward offset, the next only for an upward one, and the current page always.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        AlkBanXiu banxiu = new AlkBanXiu();
        // Today's date, compared with each page's year and month to place the today bitmap.
        Calendar tempCal = Calendar.getInstance();
        int today_year = tempCal.get(Calendar.YEAR);
        int today_month = tempCal.get(Calendar.MONTH);
        int today_day = tempCal.get(Calendar.DAY_OF_MONTH);
        
        // Saved so mCal can be restored after the three pages move it month by month.
        int year = mCal.get(Calendar.YEAR);
        int month = mCal.get(Calendar.MONTH);
        int day = mCal.get(Calendar.DAY_OF_MONTH);
        int maxDayOfMonth = mCal.getActualMaximum(Calendar.DAY_OF_MONTH);
    
        FontMetrics fm = mPaint.getFontMetrics();
        FontMetrics lunar_fm = mLunarPaint.getFontMetrics();
        // Line heights from ascent to descent, plus 2 pixels of spacing.
        int textHeight = (int) ((Math.ceil(fm.descent - fm.ascent) + 2));
        int LunartextHeight = (int) ((Math.ceil(lunar_fm.descent - lunar_fm.ascent) + 2));
        
        float v_sper = mHeight * 1.0f / ROW_NUM;
        float h_sper = mWidth * 1.0f / COL_NUM;
        // Top padding that centres the day number and two lunar lines in a cell. A 100-pixel cell
        // with textHeight 40 and LunartextHeight 20 gives (100 - 40 - 40) / 2 = 10; when the text
        // is taller than the cell it is clamped to 0.
        float offset_y = (v_sper - textHeight - 2 * LunartextHeight) / 2;
        if (offset_y <= 0) {
            offset_y = 0;
        }
        
        // 月份
        mCal.add(Calendar.MONTH, -1);
        // Move to the first of the previous month; start_index is the column of that day, so day 1
        // is drawn at x = start_index * h_sper.
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        int start_index = getDayOfWeek() - 1;
        boolean bInSameMonth = false;
        if (mCal.get(Calendar.YEAR) == today_year && mCal.get(Calendar.MONTH) == today_month) {
            bInSameMonth = true;
        } else {
            bInSameMonth = false;
        }
        float _x = start_index * h_sper;
        // The previous month sits one full page above the current one.
        float _y = -mHeight+ mMovingY;
        maxDayOfMonth = mCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (mMovingY > 0) {
            for (int i = 0; i < maxDayOfMonth; i++, start_index++) {
                // After column 6 the next day wraps to column 0 on the next row.
                if (start_index == COL_NUM && i!= 0) {
                    start_index = 0;
                    _x = 0;
                    _y += v_sper;
                }
                // Skip rows lying entirely above 0 or at or below mHeight; _x still advances so
                // later columns in the row stay aligned.
                if (_y + v_sper <= 0 || _y >= mHeight) {
                    _x += h_sper;
                    continue;
                }
                // Weekend columns in red: columns 0 and 6 in mode 0 (Sunday first), columns 5 and
                // 6 in mode 1 (Monday first).
                if ((mShowMode == 0 && (start_index == 0 || start_index == 6)) ||
                        (mShowMode == 1 && (start_index == 5 || start_index == 6))) {
                	mPaint.setColor(0xFFFF3838);
                }else{
                	mPaint.setColor(0xFFFFFFFF);
                }
                
                String str = "" + (i+1);
                float tmp_y = _y;
                // One probe object is rewritten for every cell, with a 1-based month, and looked
                // up in mBanXiu; indexOf gives -1 when nothing matches.
                banxiu.setDate(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH)+1, i+1);
                int index = mBanXiu.indexOf(banxiu);
                if (index > -1) {
                    Bitmap bmp = null;
                    if (mBanXiu.get(index).type == AlkBanXiu.BAN) {
                        bmp = mBanBitmap;
                    } else {
                        bmp = mXiuBitmap;
                    }
                    // Marker and today bitmaps are drawn before the text so the numbers stay on
                    // top.
                    canvas.drawBitmap(bmp, _x, tmp_y, mPaint);
                }
                if (bInSameMonth && i+1 == today_day) {
            		canvas.drawBitmap(mTodayBmp, _x, tmp_y, mPaint);
            	}
                
                tmp_y += offset_y;
                
                // Centred horizontally at the cell's x plus half the width left after the text;
                // the baseline is the running top minus ascent.
                canvas.drawText(str, 
                        ((int) (h_sper - (int) mPaint.measureText(str)) >> 1) + _x, 
                        tmp_y - fm.ascent, 
                        mPaint);
                tmp_y += textHeight;
                
                mLunarPaint.setColor(Color.WHITE);
                // mPreLunar.get(i) is day i+1 of this month, as built by loadLunar.
                canvas.drawText(mPreLunar.get(i).toString(), 
                        ((int) (h_sper - (int) mLunarPaint.measureText(mPreLunar.get(i).toString())) >> 1) + _x, 
                        tmp_y - lunar_fm.ascent, 
                        mLunarPaint);

                // 阳历节日 month * 1000 + day
                int key = (mCal.get(Calendar.MONTH)+1) * 1000 + (i+1);
                int Lkey = mPreLunar.get(i).month * 1000 + mPreLunar.get(i).day;
                int jieqi_key = mCal.get(Calendar.YEAR) * 10000 + mCal.get(Calendar.MONTH) * 100 + i+1;
                int jiufu_key = jieqi_key;
                // Only the first match adds a second line, in this order: lunar holiday, solar
                // holiday, JIEQI, JIUFU, then the lunar month name on lunar day 1. Unlike the
                // solar key, the JIEQI and JIUFU keys use the zero-based month, matching how
                // loadHoliday stores them.
                if (mLunarHoliday.containsKey(Lkey)) {
                    tmp_y += LunartextHeight;
                    String _str = mLunarHoliday.get(Lkey);
                    mLunarPaint.setColor(0xFFFF3000);
                    canvas.drawText(_str, 
                            ((int) (h_sper - (int) mLunarPaint.measureText(_str)) >> 1) + _x, 
                            tmp_y - lunar_fm.ascent, 
                            mLunarPaint);
                } else if (mSolorHoliday.containsKey(key)) {
                    tmp_y += LunartextHeight;
                    String _str = mSolorHoliday.get(key);
                    mLunarPaint.setColor(0xFFFF3000);
                    canvas.drawText(_str, 
                            ((int) (h_sper - (int) mLunarPaint.measureText(_str)) >> 1) + _x, 
                            tmp_y - lunar_fm.ascent, 
                            mLunarPaint);
                } else if (mLunarJIEQI.containsKey(jieqi_key)) {
                    tmp_y += LunartextHeight;
                    String _str = mLunarJIEQI.get(jieqi_key);
                    mLunarPaint.setColor(0xFF009900);
                    canvas.drawText(_str, 
                            ((int) (h_sper - (int) mLunarPaint.measureText(_str)) >> 1) + _x, 
                            tmp_y - lunar_fm.ascent, 
                            mLunarPaint);
                } else if (mLunarJIUFU.containsKey(jiufu_key)) {
                    tmp_y += LunartextHeight;
                    String _str = mLunarJIUFU.get(jiufu_key);
                    mLunarPaint.setColor(0xFF006A00);
                    canvas.drawText(_str, 
                            ((int) (h_sper - (int) mLunarPaint.measureText(_str)) >> 1) + _x, 
                            tmp_y - lunar_fm.ascent, 
                            mLunarPaint);
                } else if (mPreLunar.get(i).day == 1) {
                    tmp_y += LunartextHeight;
                    // Lunar months 1 to 12 index chineseNumberPrint at 0 to 11, prefixed by
                    // getLeap().
                    String _str = mPreLunar.get(i).getLeap() + AlkLunar.chineseNumberPrint[mPreLunar.get(i).month-1]+ mContext.getString(R.string.month);
                    canvas.drawText(_str, 
                            ((int) (h_sper - (int) mLunarPaint.measureText(_str)) >> 1) + _x, 
                            tmp_y - lunar_fm.ascent, 
                            mLunarPaint);
                }
                _x += h_sper;
            }
        }
        // draw line;
        // first line
        canvas.drawBitmap(mLineBmp, 20, mMovingY + 0 - 10, mLinePaint);
        
        // current month
        mCal.add(Calendar.MONTH, 1);
        // Forward one month, back to the current month, day 1.
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        start_index = getDayOfWeek() - 1;
        bInSameMonth = false;
        if (mCal.get(Calendar.YEAR) == today_year && mCal.get(Calendar.MONTH) == today_month) {
            bInSameMonth = true;
        } else {
            bInSameMonth = false;
        }
        maxDayOfMonth = mCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        _x = start_index * h_sper;
        // The current month is drawn at the drag offset itself.
        _y = 0+ mMovingY;
        for (int i = 0; i < maxDayOfMonth; i++, start_index++) {
            if (start_index == COL_NUM && i!=0) {
                start_index = 0;
                _x = 0;
                _y += v_sper;
            }
            if (_y + v_sper <= 0 || _y >= mHeight) {
                _x += h_sper;
                continue;
            }
            if ((mShowMode == 0 && (start_index == 0 || start_index == 6)) ||
                    (mShowMode == 1 && (start_index == 5 || start_index == 6))) {
            	mPaint.setColor(0xFFFF3838);
            }else{
            	mPaint.setColor(0xFFFFFFFF);
            }
            
            String str = "" + (i+1);
            float tmp_y = _y;
            banxiu.setDate(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH)+1, i+1);
            int index = mBanXiu.indexOf(banxiu);
            if (index > -1) {
                Bitmap bmp = null;
                if (mBanXiu.get(index).type == AlkBanXiu.BAN) {
                    bmp = mBanBitmap;
                } else {
                    bmp = mXiuBitmap;
                }
                canvas.drawBitmap(bmp, _x, tmp_y, mPaint);
            }
            
            if (bInSameMonth && i+1 == today_day) {
        		canvas.drawBitmap(mTodayBmp, _x, tmp_y, mPaint);
        	}
            
            tmp_y += offset_y;
            
            canvas.drawText(str, 
                    ((int) (h_sper - (int) mPaint.measureText(str)) >> 1) + _x, 
                    tmp_y - fm.ascent, 
                    mPaint);
            tmp_y += textHeight;
            
            mLunarPaint.setColor(Color.WHITE);
            canvas.drawText(mCurLunar.get(i).toString(), 
                    ((int) (h_sper - (int) mLunarPaint.measureText(mCurLunar.get(i).toString())) >> 1) + _x, 
                    tmp_y - lunar_fm.ascent, 
                    mLunarPaint);
            
         // 阳历节日 month * 1000 + day
            int key = (mCal.get(Calendar.MONTH)+1) * 1000 + (i+1);
            // Lunar key from the same day's AlkLunar, month * 1000 + day.
            int Lkey = mCurLunar.get(i).month * 1000 + mCurLunar.get(i).day;
            int jieqi_key = mCal.get(Calendar.YEAR) * 10000 + mCal.get(Calendar.MONTH) * 100 + i+1;
            int jiufu_key = jieqi_key;
            if (mLunarHoliday.containsKey(Lkey)) {
                tmp_y += LunartextHeight;
                String _str = mLunarHoliday.get(Lkey);
                mLunarPaint.setColor(0xFFFF3000);
                canvas.drawText(_str, 
                        ((int) (h_sper - (int) mLunarPaint.measureText(_str)) >> 1) + _x, 
                        tmp_y - lunar_fm.ascent, 
                        mLunarPaint);
            } else if (mSolorHoliday.containsKey(key)) {
                tmp_y += LunartextHeight;
                String _str = mSolorHoliday.get(key);
                mLunarPaint.setColor(0xFFFF3000);
                canvas.drawText(_str, 
                        ((int) (h_sper - (int) mLunarPaint.measureText(_str)) >> 1) + _x, 
                        tmp_y - lunar_fm.ascent, 
                        mLunarPaint);
            } else if (mLunarJIEQI.containsKey(jieqi_key)) {
                tmp_y += LunartextHeight;
                String _str = mLunarJIEQI.get(jieqi_key);
                mLunarPaint.setColor(0xFF009900);
                canvas.drawText(_str, 
                        ((int) (h_sper - (int) mLunarPaint.measureText(_str)) >> 1) + _x, 
                        tmp_y - lunar_fm.ascent, 
                        mLunarPaint);
            } else if (mLunarJIUFU.containsKey(jiufu_key)) {
                tmp_y += LunartextHeight;
                String _str = mLunarJIUFU.get(jiufu_key);
                mLunarPaint.setColor(0xff006a00);
                canvas.drawText(_str, 
                        ((int) (h_sper - (int) mLunarPaint.measureText(_str)) >> 1) + _x, 
                        tmp_y - lunar_fm.ascent, 
                        mLunarPaint);
            } else if (mCurLunar.get(i).day == 1) {
                tmp_y += LunartextHeight;
                String _str = mCurLunar.get(i).getLeap() + AlkLunar.chineseNumberPrint[mCurLunar.get(i).month-1]+ mContext.getString(R.string.month);
                canvas.drawText(_str, 
                        ((int) (h_sper - (int) mLunarPaint.measureText(_str)) >> 1) + _x, 
                        tmp_y - lunar_fm.ascent, 
                        mLunarPaint);
            }
            _x += h_sper;
        }
        // second line
        canvas.drawBitmap(mLineBmp, 20, mHeight + mMovingY - 10, mLinePaint);
        // next month
        mCal.add(Calendar.MONTH, 1);
        // Forward again to the next month, day 1.
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        maxDayOfMonth = mCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        bInSameMonth = false;
        if (mCal.get(Calendar.YEAR) == today_year && mCal.get(Calendar.MONTH) == today_month) {
            bInSameMonth = true;
        } else {
            bInSameMonth = false;
        }
        start_index = getDayOfWeek() - 1;
        _x = start_index * h_sper;
        // The next month sits one full page below the current one.
        _y = mHeight + mMovingY;
        if (mMovingY < 0) {
            for (int i = 0; i < maxDayOfMonth; i++, start_index++) {
                if (start_index == COL_NUM && i!=0) {
                    start_index = 0;
                    _x = 0;
                    _y += v_sper;
                }
                if (_y + v_sper <= 0 || _y >= mHeight) {
                    _x += h_sper;
                    continue;
                }
                
                if ((mShowMode == 0 && (start_index == 0 || start_index == 6)) ||
                        (mShowMode == 1 && (start_index == 5 || start_index == 6))) {
                	mPaint.setColor(0xFFFF3838);
                }else{
                	mPaint.setColor(0xFFFFFFFF);
                }
                
                String str = "" + (i+1);
                float tmp_y = _y;
                banxiu.setDate(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH)+1, i+1);
                int index = mBanXiu.indexOf(banxiu);
                if (index > -1) {
                    Bitmap bmp = null;
                    if (mBanXiu.get(index).type ==  AlkBanXiu.BAN) {
                        bmp = mBanBitmap;
                    } else {
                        bmp = mXiuBitmap;
                    }
                    canvas.drawBitmap(bmp, _x, tmp_y, mPaint);
                }
                if (bInSameMonth && i+1 == today_day) {
            		canvas.drawBitmap(mTodayBmp, _x, tmp_y, mPaint);
            	}
                
                tmp_y += offset_y;
                
                canvas.drawText(str, 
                        ((int) (h_sper - (int) mPaint.measureText(str)) >> 1) + _x, 
                        tmp_y - fm.ascent, 
                        mPaint);
                tmp_y += textHeight;
                
                mLunarPaint.setColor(Color.WHITE);
                canvas.drawText(mNextLunar.get(i).toString(), 
                        ((int) (h_sper - (int) mLunarPaint.measureText(mNextLunar.get(i).toString())) >> 1) + _x, 
                        tmp_y - lunar_fm.ascent, 
                        mLunarPaint);
             // 阳历节日 month * 1000 + day
                int key = (mCal.get(Calendar.MONTH)+1) * 1000 + (i+1);
                int Lkey = mNextLunar.get(i).month * 1000 + mNextLunar.get(i).day;
                int jieqi_key = mCal.get(Calendar.YEAR) * 10000 + mCal.get(Calendar.MONTH) * 100 + i+1;
                int jiufu_key = jieqi_key;
                if (mLunarHoliday.containsKey(Lkey)) {
                    tmp_y += LunartextHeight;
                    String _str = mLunarHoliday.get(Lkey);
                    mLunarPaint.setColor(0xFFFF3000);
                    canvas.drawText(_str, 
                            ((int) (h_sper - (int) mLunarPaint.measureText(_str)) >> 1) + _x, 
                            tmp_y - lunar_fm.ascent, 
                            mLunarPaint);
                } else if (mSolorHoliday.containsKey(key)) {
                    tmp_y += LunartextHeight;
                    String _str = mSolorHoliday.get(key);
                    mLunarPaint.setColor(0xFFFF3000);
                    canvas.drawText(_str, 
                            ((int) (h_sper - (int) mLunarPaint.measureText(_str)) >> 1) + _x, 
                            tmp_y - lunar_fm.ascent, 
                            mLunarPaint);
                } else if (mLunarJIEQI.containsKey(jieqi_key)) {
                    tmp_y += LunartextHeight;
                    String _str = mLunarJIEQI.get(jieqi_key);
                    mLunarPaint.setColor(0xFF009900);
                    canvas.drawText(_str, 
                            ((int) (h_sper - (int) mLunarPaint.measureText(_str)) >> 1) + _x, 
                            tmp_y - lunar_fm.ascent, 
                            mLunarPaint);
                } else if (mLunarJIUFU.containsKey(jiufu_key)) {
                    tmp_y += LunartextHeight;
                    String _str = mLunarJIUFU.get(jiufu_key);
                    mLunarPaint.setColor(0xFF006A00);
                    canvas.drawText(_str, 
                            ((int) (h_sper - (int) mLunarPaint.measureText(_str)) >> 1) + _x, 
                            tmp_y - lunar_fm.ascent, 
                            mLunarPaint);
                } else if (mNextLunar.get(i).day == 1) {
                    tmp_y += LunartextHeight;
                    String _str = mNextLunar.get(i).getLeap() + AlkLunar.chineseNumberPrint[mNextLunar.get(i).month-1]+ mContext.getString(R.string.month);
                    canvas.drawText(_str, 
                            ((int) (h_sper - (int) mLunarPaint.measureText(_str)) >> 1) + _x, 
                            tmp_y - lunar_fm.ascent, 
                            mLunarPaint);
                }
                
                _x += h_sper;
            }
        }
        // the third line
        canvas.drawBitmap(mLineBmp, 20, 2*mHeight + mMovingY - 10, mLinePaint);
        
        // Restores the saved date; the three pages left mCal on the first of the next month.
        mCal.set(Calendar.YEAR, year);
        mCal.set(Calendar.MONTH, month);
        mCal.set(Calendar.DAY_OF_MONTH, day);
        
        // 高亮
        if (-1 != mHighP.x && -1 != mHighP.y) {
            // The highlight moves with the current page because mMovingY is added to its stored y.
            canvas.drawBitmap(mHbmp, mHighP.x, mHighP.y + mMovingY, mPaint);
        }
        // 条件通知mUpdateDateHandler
        if (mIsLoadPage) {
            // Posted after the frame in which the page is fully slid in, so mUpdateDateHandler
            // changes the month afterwards; clearing the flag limits it to one change per slide.
            Message msg = mUpdateDateHandler.obtainMessage();
            msg.sendToTarget();
            mIsLoadPage = false;
        }
    }
  
    public void setCalendarListener(AlkCalendarListener listener) {
        mListener = listener;
    }
    
    /**
     * Only year, month and day are copied. The lunar lists follow at once, so a draw before the
     * "updateMain" broadcast reaches mBroadCast already has the new month's days; the redraw
     * happens when it arrives.
     */
    public void setCalendar(Calendar cal) {
        mCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        mCal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        mCal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));       
        loadLunar();
        loadHoliday();
        // Receivers of this action read YEAR, a zero-based MONTH and DAY; this view's own
        // mBroadCast is one of them.
        Intent it = new Intent("updateMain");
        it.putExtra("YEAR", mCal.get(Calendar.YEAR));
        it.putExtra("MONTH", mCal.get(Calendar.MONTH));
        it.putExtra("DAY", mCal.get(Calendar.DAY_OF_MONTH));
        mContext.sendBroadcast(it);
    }
    
    /**
     * Returns the live mCal; changing it moves the view's date without reloading lunar data or
     * holidays.
     */
    public Calendar getCalendar() {
        return mCal;
    }
    
    /**
     * mLastP is updated on every move, so this keeps the largest single-step distance rather than
     * the distance from the press; a step of dx 12, dy 10 scores 22 and exceeds MAX_DISPLAYMENT.
     */
    private void calculateDisplacement(int x, int y) {
        mDisplayment = Math.max(mDisplayment, Math.abs(x - mLastP.x) + Math.abs(y - mLastP.y));
    }
    
    /**
     * Returns the 1-based column of the first of mCal's month: Calendar.DAY_OF_WEEK unchanged in
     * mode 0 (Sunday 1 to Saturday 7), otherwise shifted so Monday is 1 and Sunday 7. Callers
     * subtract 1 for a 0-based column. The day of month is set to 1 only while reading and is then
     * restored.
     */
    private int getDayOfWeek() {
        int day = mCal.get(Calendar.DAY_OF_MONTH);
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        int index = mCal.get(Calendar.DAY_OF_WEEK);
        if (mShowMode != 0) {
            if (index == 1) {
                index = 7;
            } else {
                index -= 1;
            }
        }
        mCal.set(Calendar.DAY_OF_MONTH, day);
        return index;
    }
    
    /**
     * mDisplayment only grows during a press, so once a drag passes the threshold it stays a drag
     * until the next ACTION_DOWN.
     */
    private void touchLogic() {
        if (mDisplayment > MAX_DISPLAYMENT) {
            mIsMoving = true;
        } else {
            mIsMoving = false;
        }
    }
    
    /**
     * ACTION_DOWN, ACTION_MOVE and ACTION_UP are handled here and return true, so onTouchEvent is
     * not reached; while a snap animation runs, events go to the default dispatch instead. Other
     * actions, such as cancel, change nothing and also return true.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 如果正在自动步近，那么忽略新的触屏事件
        boolean ret = true;
        if (mIsAutoMoving) {
            ret = super.dispatchTouchEvent(event);
        } else if (MotionEvent.ACTION_DOWN == event.getAction()) {
            // A new press resets drag, long-click and click-pair state and the page offset.
            mLastP.x = (int) event.getX();
            mLastP.y = (int) event.getY();
            mPressP.x = mLastP.x;
            mPressP.y = mLastP.y;
            mIsMoving = false;
            mIsLongEvent = false;
            mIsAutoMoving = false;
            mIsDoubleClick = false;
            mDisplayment = 0;
            mMovingY = 0;
            mPressTime = System.currentTimeMillis();
            invalidate();
        } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
            // Measures against the previous mLastP, so it must run before mLastP is updated below.
            calculateDisplacement((int) event.getX(), (int) event.getY());
            touchLogic();
            // 长按事件
            if (System.currentTimeMillis() - mPressTime >= LONGCLICK_DELAY && !mIsMoving
                    && !mIsLongEvent && invalidateTouch() && mListener != null) {
                // A long click is checked only when move events arrive: after LONGCLICK_DELAY,
                // with no drag, inside the month's days and once per press. It selects the pressed
                // day in mCal before notifying.
                mIsLongEvent = true;
                mCal.set(Calendar.DAY_OF_MONTH, getDateByTouch());
                mListener.onLongClick(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));
            } 
            // 移动控件通知
            if (mListener != null) {
                // The listener sees the offset before this event's movement is added.
                mListener.onMoving(mMovingY);
            }
            // 控件移动及刷新
            if (mIsMoving) {
                // Only vertical movement shifts the pages.
                mMovingY += (event.getY() - mLastP.y);
            }
            mLastP.x = (int) event.getX();
            mLastP.y = (int) event.getY();
            invalidate();
        }
        else if (MotionEvent.ACTION_UP == event.getAction()) {
            mLastTouchTime = System.currentTimeMillis();
            if (mIsMoving) {
                mIsMoving = false;
                mIsAutoMoving = true;
                Message msg = mHandle.obtainMessage();
                // A release within a fifth of the height slides back, otherwise the page turns.
                // arg1 is the step per message, about AUTOMOVING_TIMES steps to finish and at
                // least 1. With mHeight 600, mMovingY -200 is over 120, so SLIDE_NEXT_PAGE with
                // step (600 - 200) / 5 = 80, while mMovingY 100 slides back in steps of 20. A drag
                // that left mMovingY at 0 sends SLIDE_BACK, which mHandle ends at once.
                if (Math.abs(mMovingY) <= mHeight / 5) {
                    msg.arg1 = Math.abs(mMovingY) / AUTOMOVING_TIMES;
                    msg.arg1 = msg.arg1 <= 0 ? 1 : msg.arg1;
                    msg.what = SLIDE_BACK;
                } else {
                    if (mMovingY < 0) {
                        msg.arg1 = (mHeight - Math.abs(mMovingY)) / AUTOMOVING_TIMES;
                        msg.arg1 = msg.arg1 <= 0 ? 1 : msg.arg1;
                        msg.what = SLIDE_NEXT_PAGE;
                    } else if (mMovingY > 0) {
                        msg.arg1 = (mHeight - Math.abs(mMovingY)) / AUTOMOVING_TIMES;
                        msg.arg1 = msg.arg1 <= 0 ? 1 : msg.arg1;
                        msg.what = SLIDE_PRVE_PAGE;
                    }
                }
                msg.sendToTarget();
            } else if (mListener != null && !mIsLongEvent && invalidateTouch()) {
                float v_sper = mHeight * 1.0f / ROW_NUM;
                float h_sper = mWidth * 1.0f / COL_NUM;
                System.out.println("hello " + (System.currentTimeMillis() - mPressTime));
                if (System.currentTimeMillis() - mPressTime < CLICK_DELAY) {
                    // Cell origins use the same formula as the stored highlight, so integer
                    // equality means the same cell; a second quick tap on the cell already clicked
                    // becomes a double click.
                    if (mHighP.x == (int)((int)(mPressP.x / h_sper) * h_sper) 
                            && mHighP.y == (int)((int)(mPressP.y / v_sper) * v_sper)
                            && mIsClick) {
                        mIsDoubleClick = true;
                    } else {
                        // First quick tap on a cell: highlight it, select its day and announce it
                        // with a MainBroadCast carrying year, zero-based month and day.
                        mIsClick = true;
                        mHighP.x = (int)((int)(mPressP.x / h_sper) * h_sper);
                        mHighP.y = (int)((int)(mPressP.y / v_sper) * v_sper);
                        
                        mCal.set(Calendar.DAY_OF_MONTH, getDateByTouch());
                        Intent it = new Intent("MainBroadCast");
                        it.putExtra("CALENDAR_VIEW_CLICK", "");
                        it.putExtra("year", mCal.get(Calendar.YEAR));
                        it.putExtra("month", mCal.get(Calendar.MONTH));
                        it.putExtra("day", mCal.get(Calendar.DAY_OF_MONTH));
                        mContext.sendBroadcast(it);
                    }
                }
                // Every accepted tap, quick or not, selects the day and calls onClick; only quick
                // taps change the highlight.
                mCal.set(Calendar.DAY_OF_MONTH, getDateByTouch());
                mListener.onClick(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));                     
                invalidate();
                // A double click clears the highlight and click state and asks for the day's
                // details by broadcast.
                if (mIsDoubleClick) {
                    mHighP.x = -1;
                    mHighP.y = -1;
                    mIsClick = false;
                    mIsDoubleClick = false;
                    Intent it = new Intent("MainBroadCast");
                    it.putExtra("GOTO_DETAILS", "GOTO_DETAILS");
                    it.putExtra("YEAR", mCal.get(Calendar.YEAR));
                    it.putExtra("MONTH", mCal.get(Calendar.MONTH));
                    it.putExtra("DAY", mCal.get(Calendar.DAY_OF_MONTH));
                    mContext.sendBroadcast(it);
                }
            } else {
                // Any other release, such as after a long click or outside the month's days, drops
                // the pending single click so the next tap cannot become a double click.
                mIsClick = false;
                mIsDoubleClick = false;
            }
            mPressTime = 0;
            invalidate();
        }
        return ret;
    }
    
    /**
     * Same object as getCalendar returns.
     */
    public Calendar getDate() {
        return mCal;
    }
    
    /**
     * Drives the snap animation: each message moves mMovingY by arg1 toward its target, redraws
     * and sends a copy of itself until the target is reached, then clears mIsAutoMoving. The
     * messages carry no delay, so the message queue sets the pace. Highlight and click state are
     * dropped on every step.
     */
    private Handler mHandle = new Handler() {
        public void handleMessage(Message msg) {
            boolean slideOver = false;
            mHighP.x = -1;
            mHighP.y = -1;
            mIsClick = false;
            mIsDoubleClick = false;
            // 步近
            if (mMovingY == 0) {
                // Nothing to animate, as after a horizontal drag that left the offset at 0.
                mIsAutoMoving = false;
            } else {
                if (msg.what == SLIDE_BACK) { // 回弹
                    // symbol is the sign of the offset; each step moves toward 0 and stops at 0
                    // when it would cross. With mMovingY -37 and arg1 7: -30, -23, -16, -9, -2,
                    // then 5 crosses and is set to 0.
                    int symbol = mMovingY / Math.abs(mMovingY);
                    mMovingY += (symbol * -1 * msg.arg1);
                    if (mMovingY * symbol <= 0) {
                        mMovingY = 0;
                        slideOver = true;
                    }
                } else if (msg.what == SLIDE_NEXT_PAGE) { // 显示下页
                    System.out.println("SLIDE_NEXT_PAGE");
                    mMovingY -= msg.arg1;
                    mHighP.y -= msg.arg1;
                    // Clamped to exactly -mHeight so the next page lands at the top; mAction
                    // records the direction for mUpdateDateHandler, which runs from the next
                    // onDraw.
                    if (mMovingY <= -mHeight) {
                        mMovingY = -mHeight;
                        slideOver = true;
                        mIsLoadPage = true;
                        mAction = ACTION_NEXT;
                    }
                } else if (msg.what == SLIDE_PRVE_PAGE) { // 显示上页
                    System.out.println("SLIDE_PRVE_PAGE");
                    mMovingY += msg.arg1;
                    mHighP.y += msg.arg1;
                    // Mirror of the next-page case: clamped to exactly mHeight so the previous
                    // page lands at the top.
                    if (mMovingY >= mHeight) {
                        mMovingY = mHeight;
                        slideOver = true;
                        mIsLoadPage = true;
                        mAction = ACTION_PREV;
                    }
                }
                invalidate();
                if (!slideOver) {
                    Message nextMsg = obtainMessage();
                    nextMsg.what = msg.what;
                    nextMsg.arg1 = msg.arg1;
                    nextMsg.sendToTarget();
                } else {
                    mIsAutoMoving = false;
                }
            }
        }

    };
    
    // 判断重新高亮控件
    private void relocateHPostion() {
        // Only when a cell is selected by click, recomputes its top-left from mCal's day: index =
        // start column + day - 1. For a month starting in column 3, day 15 gives index 17, so
        // column 17 % 7 = 3 and row 17 / 7 = 2.
        if (mIsClick || mIsDoubleClick) {
            float v_sper = mHeight * 1.0f / ROW_NUM;
            float h_sper = mWidth * 1.0f / COL_NUM;
            int start_index = getDayOfWeek() - 1;
            int index = start_index + mCal.get(Calendar.DAY_OF_MONTH) - 1;
            mHighP.x = (int) ((index % COL_NUM) * h_sper);
            mHighP.y = (int) ((int)(index / COL_NUM) * v_sper);
        }
    }
    
    /**
     * Maps mPressP to a day of mCal's month: row * 7 + column, minus the first day's column, plus
     * 1. In a 700x600 view the cells are 100x100, and a press at (250, 130) is column 2, row 1;
     * with start column 3 the day is 7 + 2 - 3 + 1 = 7. Empty cells give values below 1 or past
     * the month's end, so both callers check invalidateTouch first.
     */
    private int getDateByTouch() {
        float v_sper = mHeight * 1.0f / ROW_NUM;
        float h_sper = mWidth * 1.0f / COL_NUM;
        int _x = (int)(mPressP.x / h_sper);
        int _y = (int)(mPressP.y / v_sper);
        int start_index = getDayOfWeek() - 1;
        int day = _y*COL_NUM + _x - start_index + 1;
        return day;
    }
    
    /**
     * True when the pressed cell holds a day of mCal's month, meaning its index lies in [start
     * column, start column + days). Both divisions are integer divisions, so x and y are whole
     * cell numbers. With start column 3 and 30 days, indices 3 to 32 are accepted.
     */
    private boolean invalidateTouch() {
        float x = mPressP.x / mHbmp.getWidth();
        float y = mPressP.y/(mHeight / ROW_NUM);
        
        int start_index = getDayOfWeek() - 1;
        int maxDayOfMonth = mCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        
        return (y * COL_NUM + x >= start_index && 
            (y * COL_NUM + x < start_index + maxDayOfMonth));
    }
    
    /**
     * Commits a finished page slide: moves mCal one month in mAction's direction, tells the
     * listener, resets the offset, reloads lunar and holiday data, redraws and broadcasts the
     * change. The day of month is kept, and Calendar.add clamps it when the new month is shorter.
     */
    private Handler mUpdateDateHandler = new Handler() {
        public void handleMessage(Message msg) {
            Date now = new Date();
            if (mAction == ACTION_NEXT) {
                // Going forward from December, when mCal is later than now and checkNeedDownload
                // reports the next year as needed, that year's data is requested; the listener is
                // set before the request, and its result goes to YiJiParam.dealResult.
                if (mCal.get(Calendar.MONTH) == Calendar.DECEMBER && mCal.getTime().after(now)
                        && AlkLunarYiJi.checkNeedDownload(mContext, mCal.get(Calendar.YEAR)+1)) {
                    HttpServer.setOnActionListener(new HttpServer.OnActionListener() {
                        
                        @Override
                        public void onAction(List<LuckyDaySimpleModel> dataList) {
                            YiJiParam.dealResult(dataList, mContext);
                        }
                    });
                    HttpServer.sendGet("http://calendar.example/platform/platform!luckyDay",
                        YiJiParam.getParamStr(mCal.get(Calendar.YEAR)+1,mContext),
                        mContext);
                }
                mCal.add(Calendar.MONTH, 1);
            } else {
                // Mirror case when going back from January, for the previous year.
                if (mCal.get(Calendar.MONTH) == Calendar.JANUARY && mCal.getTime().after(now)
                        && AlkLunarYiJi.checkNeedDownload(mContext, mCal.get(Calendar.YEAR)-1)) {
                    HttpServer.setOnActionListener(new HttpServer.OnActionListener() {
                        
                        @Override
                        public void onAction(List<LuckyDaySimpleModel> dataList) {
                            YiJiParam.dealResult(dataList, mContext);
                        }
                    });
                    HttpServer.sendGet("http://calendar.example/platform/platform!luckyDay",
                        YiJiParam.getParamStr(mCal.get(Calendar.YEAR)-1,mContext),
                        mContext);
                }
                mCal.add(Calendar.MONTH, -1);
            }
            
            if (mListener != null) {
                mListener.onChanged(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));
            }
            // Reset together with the month change so the next frame draws the new current month
            // in place, with no jump.
            mMovingY = 0;
            relocateHPostion();
            loadLunar();
            loadHoliday();
            invalidate();
            
            Intent it = new Intent("MainBroadCast");
            it.putExtra("date_change", "");
            // Read after loadHoliday, which last passed the first day of the following month to
            // mHoliday.set.
            it.putExtra("ganzhi", mHoliday.calculateGanZhiNian());
            it.putExtra("YEAR", mCal.get(Calendar.YEAR));
            it.putExtra("MONTH", mCal.get(Calendar.MONTH));
            it.putExtra("DAY", mCal.get(Calendar.DAY_OF_MONTH));
            mContext.sendBroadcast(it);
        }
    };
    
    /**
     * Receives the updateMain action, including the one setCalendar sends, and moves the view to
     * the carried YEAR, zero-based MONTH and DAY; missing extras fall back to 1900, 1 and 1. It
     * then repositions the highlight, reloads data and redraws.
     */
    private BroadcastReceiver mBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mCal.set(Calendar.YEAR, intent.getIntExtra("YEAR", 1900));
            mCal.set(Calendar.MONTH, intent.getIntExtra("MONTH", 1));
            mCal.set(Calendar.DAY_OF_MONTH, intent.getIntExtra("DAY", 1));
            relocateHPostion();
            loadLunar();
            loadHoliday();
            invalidate();
        }
    };
    
    /**
     * Rebuilds the three lunar lists with one AlkLunar per day, from day 1 of the previous,
     * current and next months, advancing mCal a day at a time, then restores mCal. Going back a
     * month from day 31 is clamped by Calendar.add, and day 1 is set right after, so each list
     * starts on the first.
     */
    private void loadLunar() {
        int year = mCal.get(Calendar.YEAR);
        int month = mCal.get(Calendar.MONTH);
        int day = mCal.get(Calendar.DAY_OF_MONTH);
        
        mPreLunar.clear();
        mCurLunar.clear();
        mNextLunar.clear();
        
        mCal.add(Calendar.MONTH, -1);
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        int maxDayOfMonth = mCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < maxDayOfMonth; i++) {
            mPreLunar.add(new AlkLunar(mCal));
            mCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        
        // Restore before each month so the following add and set start from the saved date.
        mCal.set(Calendar.YEAR, year);
        mCal.set(Calendar.MONTH, month);
        mCal.set(Calendar.DAY_OF_MONTH, day);
        
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        maxDayOfMonth = mCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i< maxDayOfMonth; i++) {
            mCurLunar.add(new AlkLunar(mCal));
            mCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        mCal.set(Calendar.YEAR, year);
        mCal.set(Calendar.MONTH, month);
        mCal.set(Calendar.DAY_OF_MONTH, day);
        
        mCal.add(Calendar.MONTH, 1);
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        maxDayOfMonth = mCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < maxDayOfMonth; i++) {
            mNextLunar.add(new AlkLunar(mCal));
            mCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        
        // 还原
        mCal.set(Calendar.YEAR, year);
        mCal.set(Calendar.MONTH, month);
        mCal.set(Calendar.DAY_OF_MONTH, day);
    }
    
    /**
     * Refills the four label maps for the three loaded months: for each month mHoliday is set to
     * its first day, then each day's keys are looked up in mHoliday's tables and any matches
     * copied. It reads the lunar lists by index, so loadLunar must already have run for the same
     * mCal. Solar and lunar keys carry no year, so equal keys from different months share one
     * entry.
     */
    private void loadHoliday() {
        int year = mCal.get(Calendar.YEAR);
        int month = mCal.get(Calendar.MONTH);
        int day = mCal.get(Calendar.DAY_OF_MONTH);
        
        mSolorHoliday.clear();
        mLunarHoliday.clear();
        mLunarJIEQI.clear();
        mLunarJIUFU.clear();
        // The shared mHoliday is reset here before it is set to each of the three months below.
        mHoliday.clearAll();
        
        mCal.add(Calendar.MONTH, -1);
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        mHoliday.set(mCal);
        int maxDayOfMonth = mCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < maxDayOfMonth; i++) {
            // 阳历节日 month * 1000 + day
            int key = (mCal.get(Calendar.MONTH)+1) * 1000 + (i+1);
            if (mHoliday.FtvList.containsKey(key)) {
                mSolorHoliday.put(key, mHoliday.FtvList.get(key));
            }
            // Lunar key from the same day's AlkLunar, month * 1000 + day.
            int _key = mPreLunar.get(i).month * 1000 + mPreLunar.get(i).day;
            if (mHoliday.LFtvList.containsKey(_key)) {
                mLunarHoliday.put(_key, mHoliday.LFtvList.get(_key));
            }
            // JIEQI and JIUFU use the same year-based key, with the month zero-based.
            int jiqi_key = mCal.get(Calendar.YEAR) * 10000 + mCal.get(Calendar.MONTH) * 100 + i+1;
            if (mHoliday.JIEQI.containsKey(jiqi_key)) {
                mLunarJIEQI.put(jiqi_key, mHoliday.JIEQI.get(jiqi_key));
            }
            int jiufu_key = mCal.get(Calendar.YEAR) * 10000 + mCal.get(Calendar.MONTH) * 100 + i+1;
            if (mHoliday.JIUFU.containsKey(jiufu_key)) {
                mLunarJIUFU.put(jiufu_key, mHoliday.JIUFU.get(jiufu_key));
            }
            mCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        
        mCal.set(Calendar.YEAR, year);
        mCal.set(Calendar.MONTH, month);
        mCal.set(Calendar.DAY_OF_MONTH, day);
        
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        // mHoliday is set to the first of the current month before its tables are read.
        mHoliday.set(mCal);
        maxDayOfMonth = mCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < maxDayOfMonth; i++) {
            // 阳历节日 month * 1000 + day
            int key = (mCal.get(Calendar.MONTH)+1) * 1000 + (i+1);
            if (mHoliday.FtvList.containsKey(key)) {
                mSolorHoliday.put(key, mHoliday.FtvList.get(key));
            }
            int _key = mCurLunar.get(i).month * 1000 + mCurLunar.get(i).day;
            if (mHoliday.LFtvList.containsKey(_key)) {
                mLunarHoliday.put(_key, mHoliday.LFtvList.get(_key));
            }
            int jiqi_key = mCal.get(Calendar.YEAR) * 10000 + mCal.get(Calendar.MONTH) * 100 + i+1;
            if (mHoliday.JIEQI.containsKey(jiqi_key)) {
                mLunarJIEQI.put(jiqi_key, mHoliday.JIEQI.get(jiqi_key));
            }
            int jiufu_key = mCal.get(Calendar.YEAR) * 10000 + mCal.get(Calendar.MONTH) * 100 + i+1;
            if (mHoliday.JIUFU.containsKey(jiufu_key)) {
                mLunarJIUFU.put(jiufu_key, mHoliday.JIUFU.get(jiufu_key));
            }
            mCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        
        mCal.set(Calendar.YEAR, year);
        mCal.set(Calendar.MONTH, month);
        mCal.set(Calendar.DAY_OF_MONTH, day);
        
        mCal.add(Calendar.MONTH, 1);
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        // mHoliday is set to the first of the next month before its tables are read.
        mHoliday.set(mCal);
        maxDayOfMonth = mCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < maxDayOfMonth; i++) {
            // 阳历节日 month * 1000 + day
            int key = (mCal.get(Calendar.MONTH)+1) * 1000 + (i+1);
            if (mHoliday.FtvList.containsKey(key)) {
                mSolorHoliday.put(key, mHoliday.FtvList.get(key));
            }
            int _key = mNextLunar.get(i).month * 1000 + mNextLunar.get(i).day;
            if (mHoliday.LFtvList.containsKey(_key)) {
                mLunarHoliday.put(_key, mHoliday.LFtvList.get(_key));
            }
            int jiqi_key = mCal.get(Calendar.YEAR) * 10000 + mCal.get(Calendar.MONTH) * 100 + i+1;
            if (mHoliday.JIEQI.containsKey(jiqi_key)) {
                mLunarJIEQI.put(jiqi_key, mHoliday.JIEQI.get(jiqi_key));
            }
            int jiufu_key = mCal.get(Calendar.YEAR) * 10000 + mCal.get(Calendar.MONTH) * 100 + i+1;
            if (mHoliday.JIUFU.containsKey(jiufu_key)) {
                mLunarJIUFU.put(jiufu_key, mHoliday.JIUFU.get(jiufu_key));
            }
            mCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        
        // 还原
        mCal.set(Calendar.YEAR, year);
        mCal.set(Calendar.MONTH, month);
        mCal.set(Calendar.DAY_OF_MONTH, day);
    }
    
    /**
     * Changes which weekday is column 0, which moves the selected cell, so its position is
     * recomputed once the size is known; before that, mNeedRefresh is set. The view redraws either
     * way.
     */
    public void setShowMode(int mode) {
        mShowMode = mode;
        if (mInitFlag) {
            relocateHPostion();
        } else {
            mNeedRefresh = true;
        }
        invalidate();
    }
    
    /**
     * Pairs with registerReceiver in init; calling it when the receiver is not registered makes
     * unregisterReceiver throw IllegalArgumentException.
     */
    public void unRegisterBroadCast() {
        mContext.unregisterReceiver(mBroadCast);
    }
}
