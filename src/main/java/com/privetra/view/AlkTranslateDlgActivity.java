/*
 * Serves as a base Activity that hosts its content inside an AlkTranslateDlg panel instead of as
 * the window content. onCreate places the dialog view, sized to the display, in a LinearLayout and
 * installs that through the superclass. Each setContentView overload is redirected so that the
 * given view becomes the panel's custom view. The back key starts the dismiss sequence, whose end
 * finishes the Activity.
 */
package com.privetra.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AlkTranslateDlgActivity extends Activity{
	private View mCustomView;
	private AlkTranslateDlg mDlgView;
	private LinearLayout mLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		addListener();
		// The superclass method is called because this class's own overloads hand views to the
		// dialog instead of the window.
		super.setContentView(mLayout);
	}
	public int getWindowWidth(){
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    
    public int getWindowHeight(){
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
	private void initUI() {
		mLayout = new LinearLayout(this);
		mDlgView = new AlkTranslateDlg(this);
		// The dialog is sized to the full display in pixels rather than to its parent.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(this.getWindowWidth(), this.getWindowHeight());
		mLayout.addView(mDlgView,p);
	}
	
	private void addListener() {
	}

	private void addCustomView() {
		mDlgView.addCustomView(mCustomView);
	}
	public void startAnimation() {
		mDlgView.startAnimation();
	}
	public void setAnimationStartListener(AlkTranslateDlg.AnimationStartListener listener) {
		mDlgView.setAnimationStartListener(listener);
	}

	public void setAnimationEndListener(AlkTranslateDlg.AnimationEndListener listener) {
		mDlgView.setAnimationEndListener(listener);
	}
	public void closeAnimation() {
		mDlgView.dimiss();
	}
	@Override
	public void setContentView(int layoutResID) {
		// Inflated with no parent, so the root element's layout params are dropped; this needs
		// onCreate to have created mDlgView first.
		mCustomView = LayoutInflater.from(this).inflate(layoutResID, null);
		addCustomView();
	}

	@Override
	public void setContentView(View view) {
		mCustomView = view;
		addCustomView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so the default finish does not run; the Activity finishes
		// only when the dismiss animation ends, and a press during an animation is ignored.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(!mDlgView.isPlayingAnim()){
				mDlgView.dimiss();
			}
		}else{
			return super.onKeyDown(keyCode, event);				
		}

		return true;
	}

	@Override
	public View findViewById(int id) {
		// Searches only the custom view, so it needs a content view to have been set and never
		// finds views of the dialog frame.
		return mCustomView.findViewById(id);
	}
	
	/**
	 * 
	 * @param mode 0 closes the dialog on a touch outside it; other values keep it open
	 */
	public void setCloseMode(int mode) {
		mDlgView.setColoseMode(mode);
	}
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The params are not used; the dialog applies its own layout params.
		mCustomView = view;
		addCustomView();
	}

	

	

}
