/*
 * Draws a one-line bar of seven weekday labels inside a TextView, starting on Sunday or on Monday
 * depending on the mode. init builds two paints whose text size is scaled by
 * HardWareUtils.getWidth over DEFAULT_WIDTH, works out the spacing between labels and fills both
 * ordered label lists. onDraw reads that state to place each label and draws the weekend labels
 * with the red paint. setMode switches the order and forces a redraw.
 */
package tallaLio.easyNote.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

public class AlkWeekBarView extends TextView {
	private Context mContext;
	private Paint mPaint;
	private Paint mRedPaint;
	
	private Paint.FontMetrics mPaintFm;
	private Paint.FontMetrics mRedPaintFm;
	
	/**
	 * Half the gap between neighbouring labels: the width left after seven Friday-width labels,
	 * split into 14 parts so that each label gets one part on each side.
	 */
	private float mSper;
	
	/**
	 * 0 selects the Sunday-first order; any other value selects Monday-first.
	 */
	private int mMode = 0;
	
	private ArrayList<String> mSunFirstWeek;
	
	private ArrayList<String> mMonFirstWeek;
	
	public AlkWeekBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint();
		mRedPaint = new Paint();
		mContext = context;
		init();
	}

	public AlkWeekBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mRedPaint = new Paint();
		mContext = context;
		init();
	}

	public AlkWeekBarView(Context context) {
		super(context);
		mPaint = new Paint();
		mRedPaint = new Paint();
		mContext = context;
		init();
	}
	
	public void init(){
		
		float rate = HardWareUtils.getWidth(mContext)
				/ HardWareUtils.DEFAULT_WIDTH;

		mRedPaint.setColor(Color.RED);
		mRedPaint.setAntiAlias(true);
		mRedPaint.setTextSize((int) ( 20 * rate) );
		
		mPaint.setColor(Color.BLACK);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize((int) ( 20 * rate) );
		
		mPaintFm = mPaint.getFontMetrics();
		mRedPaintFm = mRedPaint.getFontMetrics();
		
		// Example: a width of 720 and a 40-pixel Friday label give (720 - 280) / 14 ≈ 31.4, so
		// labels start at 31.4, 174.3, 317.1 and so on, each in a slot 720 / 7 wide.
		mSper = (HardWareUtils.getWidth(mContext) - mPaint.measureText(mContext.getString(R.string.title_fri)) * 7 ) / 14f ;
		
		mSunFirstWeek = new ArrayList<String>();
		mMonFirstWeek = new ArrayList<String>();
		
		mSunFirstWeek.add(mContext.getString(R.string.title_sun));
		mSunFirstWeek.add(mContext.getString(R.string.title_mon));
		mSunFirstWeek.add(mContext.getString(R.string.title_tue));
		mSunFirstWeek.add(mContext.getString(R.string.title_wen));
		mSunFirstWeek.add(mContext.getString(R.string.title_thi));
		mSunFirstWeek.add(mContext.getString(R.string.title_fri));
		mSunFirstWeek.add(mContext.getString(R.string.title_sar));
		
		mMonFirstWeek.add(mContext.getString(R.string.title_mon));
		mMonFirstWeek.add(mContext.getString(R.string.title_tue));
		mMonFirstWeek.add(mContext.getString(R.string.title_wen));
		mMonFirstWeek.add(mContext.getString(R.string.title_thi));
		mMonFirstWeek.add(mContext.getString(R.string.title_fri));
		mMonFirstWeek.add(mContext.getString(R.string.title_sar));
		mMonFirstWeek.add(mContext.getString(R.string.title_sun));
		
		setBackgroundResource(R.drawable.alk_week_bar_bg);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	    
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		
		float width = mPaint.measureText(mContext.getString(R.string.title_fri));
		
		float x = mSper;
		
		// This is the text box height plus 2 pixels. y centres that box vertically, and y - ascent
		// turns its top into the baseline because ascent is negative.
		int height = (int) (Math.ceil(fm.descent - fm.ascent) + 2);
		float y = (getHeight() - height ) / 2;
		
		if (mMode == 0) {
			for (int i = 0; i < mSunFirstWeek.size(); i++) {
				
				// In Sunday-first order, Sunday is at index 0 and Saturday at index 6, so these
				// two get the red paint.
				if( i == 0 || i == 6 )
					canvas.drawText(mSunFirstWeek.get(i), x, y - fm.ascent, mRedPaint);
				else
					canvas.drawText(mSunFirstWeek.get(i), x, y - fm.ascent, mPaint);
				
				x = x + mSper * 2 + width;
			}
		} else {
			// Both lists hold seven labels, so bounding the loop by mSunFirstWeek also fits mMonFirstWeek.
			for (int i = 0; i < mSunFirstWeek.size(); i++) {
				// In Monday-first order the weekend moves to indices 5 and 6.
				if( i == 5 || i == 6 )
					canvas.drawText(mMonFirstWeek.get(i), x, y - fm.ascent, mRedPaint);
				else
					canvas.drawText(mMonFirstWeek.get(i), x, y - fm.ascent, mPaint);
				x = x + mSper * 2 + width;
			}
		}
		
	}
	
	/**
	 * Invalidating makes the new order show on the next draw without any other trigger.
	 */
	public void setMode(int mode){
		mMode = mode;
		invalidate();
	}
	
}
