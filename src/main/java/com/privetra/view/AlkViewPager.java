package com.privetra.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The main screen's pager: page 0 the month grid, page 1 the day details.
 */
public class AlkViewPager extends ViewPager {

	public AlkViewPager(Context context) {
		super(context);
	}

	public AlkViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
