/*
 * Reports its position and size to a listener after layout. onSizeChanged records the latest
 * nonzero width and height. The first onLayout pass with nonzero left and top edges, a recorded
 * size and a listener set then passes these to the listener. After that, initFlag stops any
 * further reports.
 */
package com.privetra.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AlkRotateLayout extends RelativeLayout {

	/**
	 * Width and height come from onSizeChanged. The position comes from the qualifying onLayout
	 * pass.
	 */
	private int mX,mY,mWidth,mHeight;
	private Context mContext;
	/**
	 * Set once the listener has been called, so later layout passes report nothing.
	 */
	private boolean initFlag = false;
	public AlkRotateLayout(Context context) {
		super(context);
		mContext = context;
		// Clears the skip-draw flag that a ViewGroup sets by default, so this layout's own onDraw
		// runs.
		this.setWillNotDraw(false);
		
	}

	public AlkRotateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.setWillNotDraw(false);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r,
			int b) {
		super.onLayout(changed, l, t, r, b);
		// Skips any pass where the left or top edge is 0 or no size has been recorded yet. A view
		// placed at its parent's origin therefore never reports.
		if(l != 0 && t != 0 && mWidth != 0 && mHeight != 0 && !initFlag ){
			
			// initFlag is set only when a listener exists, so a listener added later is still
			// called on the next qualifying pass.
			if(mLisntener != null){
				initFlag = true;
				mX = l;
				mY = t;
			    mLisntener.onLayout(mX, mY, mWidth, mHeight);
			}
		}
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		System.out.println("onSizeChanged");
		// A zero width or height is ignored and the previous size is kept.
		if(w != 0 && h != 0 ){		
			mWidth = w;
			mHeight = h;
		}
	}
	
	private OnLayoutListener mLisntener;
	
	public interface OnLayoutListener{
		void onLayout(int x,int y,int width,int height);
	}
	
	public void setOnLayoutListener(OnLayoutListener listener){
		mLisntener = listener;
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		System.out.println("onAttachedToWindow");
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}
	private Runnable runable = new  Runnable() {
		
		@Override
		public void run() {
			int [] loc = new int[2];
			AlkRotateLayout.this.getLocationInWindow(loc);
			Rect frame = new Rect();
		    ((Activity)mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		    System.out.println("runable");
		    int statusHeight = frame.top;//获取状态栏高度
			if(mLisntener != null)mLisntener.onLayout(loc[0], loc[1] - statusHeight, AlkRotateLayout.this.getWidth(), AlkRotateLayout.this.getHeight());
		}
	};
}
