/*
 * A TextView whose touch handling catches any Exception from the standard TextView handling. When
 * one is caught, it shows a fixed toast and reports the event as not consumed.
 */
package com.privetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

public class AlkTextView extends TextView {
    Context  mContext;
	public AlkTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	public AlkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public AlkTextView(Context context) {
		super(context);
		mContext = context;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		boolean ifSuperMethodCall = false; 
		try { 
			ifSuperMethodCall =super.onTouchEvent(event); 
		} catch (Exception e) { 
		Toast.makeText(mContext, "未找到相关应用程序", 1000).show();
		} 
		// Stays false after a caught exception, so the event counts as not handled.
		return ifSuperMethodCall; 
		}
	

}
