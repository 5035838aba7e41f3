/*
 * TextView that draws a large red day number followed by a small red suffix from the day string
 * resource, with the pair centred horizontally. setDate stores the number and requests a redraw.
 * onDraw measures both strings and places the suffix so that its bottom lines up with the bottom
 * of the number.
 */
package tallaLio.easyNote.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlkTextViewView extends TextView {

	private Paint mPaint;
	private Paint mSuffixPaint;
	private String mDate;
	
	private String mSuffix;
	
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
		// Both sizes are raw pixels, 128 for the number and 32 for the suffix, so they are not
		// scaled for screen density.
		mPaint.setTextSize(128);
		mPaint.setColor(Color.RED);
		
		mSuffixPaint = new Paint();
		mSuffixPaint.setTextSize(32);
		mSuffixPaint.setColor(Color.RED);
		mSuffix = mContext.getString(R.string.day);
	}
	
	/**
	 * Must be called before the first draw, because onDraw measures mDate.
	 */
	public void setDate(int date) {
		mDate = String.valueOf(date);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		FontMetrics fontMetrics = mPaint.getFontMetrics();
		FontMetrics suffixMetrics = mSuffixPaint.getFontMetrics();
		// The suffix starts right after the number's advance width.
		float strWidth = mPaint.measureText(mDate);
		// The box height runs from the font's top to its descent, rounded up, plus 2 pixels of
		// padding.
		float strHeight = (float) (2 + Math.ceil(fontMetrics.descent - fontMetrics.top));
		
		float suffixWidth = mSuffixPaint.measureText(mSuffix);
		float suffixHeight = (float) (2 + Math.ceil(suffixMetrics.descent - suffixMetrics.top));
		
		// 日期数字居中绘制，后缀文字与其底部对齐
		float x = (getWidth() - strWidth - suffixWidth) / 2;
		// ascent is negative, so subtracting it moves from the top of the centred box down to the
		// number's baseline.
		float y = (getHeight() - strHeight) / 2 - fontMetrics.ascent;
		canvas.drawText(mDate, x, y, mPaint);
		x = x + strWidth;
		// This starts at the bottom of the number's box and steps up by the suffix's box height.
		// It then moves up by the difference between the two descents and subtracts the suffix's
		// ascent to reach its baseline.
		y = (getHeight() - strHeight) / 2 + strHeight - suffixHeight - (fontMetrics.descent - suffixMetrics.descent) - suffixMetrics.ascent;
		canvas.drawText(mSuffix, x, y, mSuffixPaint);
	}
}
