package tallaLio.easyNote.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Draws the day number in a large red font with a smaller red suffix, and centers the pair
 * horizontally.
 */
public class AlkTextViewView extends TextView {

	private Paint mPaint;
	private Paint mPaint1;
	private String mDate;
	
	private String STR;
	
	private Context mContext;

	public AlkTextViewView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public AlkTextViewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public AlkTextViewView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		mPaint = new Paint();
		// Text sizes are in pixels: 128 for the number, 32 for the suffix.
		mPaint.setTextSize(128);
		mPaint.setColor(Color.RED);
		
		mPaint1 = new Paint();
		mPaint1.setTextSize(32);
		mPaint1.setColor(Color.RED);
		STR = mContext.getString(R.string.day);
	}
	
	/**
	 * Must be called before the first draw, because onDraw reads the first character of mDate.
	 */
	public void setDate(int date) {
		mDate = String.valueOf(date);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		FontMetrics fontMetrics = mPaint.getFontMetrics();
		FontMetrics fontMetrics1 = mPaint1.getFontMetrics();
		Rect bounds = new Rect();
		mPaint.getTextBounds(mDate, 0, 1, bounds);
		float strWidth = bounds.width();
		// Line height is descent minus top, rounded up, plus 2 px.
		float strHeight = (float) (2 + Math.ceil(fontMetrics.descent - fontMetrics.top));
		// The advance width replaces the bounds width, so the suffix starts right after the
		// number's advance.
		strWidth = mPaint.measureText(mDate);
		
		Rect bounds1 = new Rect();
		mPaint1.getTextBounds(STR, 0, 1, bounds1);
		float strWidth1 = bounds1.width();
		float strHeight1 = (float) (2 + Math.ceil(fontMetrics1.descent - fontMetrics1.top));
		strWidth1 = mPaint1.measureText(STR);
		
		// 日期数字居中绘制，后缀文字与其底部对齐
		float x = (getWidth() - strWidth - strWidth1) / 2;
		float y = (getHeight() - strHeight) / 2 - fontMetrics.ascent;
		canvas.drawText(mDate, x, y, mPaint);
		x = x + strWidth;
		// Puts the suffix's descent line on the number's descent line, so the bottoms of both
		// texts line up.
		y = (getHeight() - strHeight) / 2 + strHeight - strHeight1 - (fontMetrics.descent - fontMetrics1.descent) - fontMetrics1.ascent;
		canvas.drawText(STR, x, y, mPaint1);
	}
}
