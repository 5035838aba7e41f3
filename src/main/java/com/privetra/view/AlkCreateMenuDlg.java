/*
 * Shows a full-width dimmed menu dialog with two rows. Tapping a row calls the matching method on
 * the registered listener and then dismisses the dialog. Tapping the root layout just dismisses
 * it. Each constructor runs init, addListener and resize in that order, because addListener needs
 * the rows that init finds.
 */
package com.privetra.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import tallaLio.easyNote.calendar.HardWareUtils;
import tallaLio.easyNote.calendar.R;

/**
 * 新建 便签/提醒 对话框
 */
public class AlkCreateMenuDlg extends Dialog {
	private Context mContext;
	private LinearLayout addNote;
	private LinearLayout addRemind;
	private onActionListener mListener;
	public AlkCreateMenuDlg(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();
		addListener();
		resize();
		this.setCanceledOnTouchOutside(true);
	}
	
	public AlkCreateMenuDlg(Context context) {
		super(context);
		mContext = context;
		init();
		addListener();
		resize();
		this.setCanceledOnTouchOutside(true);
	}
	/**
	 * Call this before either row can be tapped, because the row handlers call mListener without a
	 * null check.
	 */
	public void setListener(onActionListener listener){
		mListener = listener;
	}
	private void resize(){
		WindowManager.LayoutParams p=getWindow().getAttributes();
		// The width comes from HardWareUtils.getWidth. The 0.9 dim only shows because
		// FLAG_DIM_BEHIND is added below.
		p.width=HardWareUtils.getWidth(mContext);
		p.dimAmount = 0.9f;
		 getWindow().setAttributes(p);   
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
	}
	private void init(){
		setContentView(R.layout.prompt_menu_dlg_view);

		addNote = (LinearLayout)findViewById(R.id.add_note);
		addRemind = (LinearLayout)findViewById(R.id.add_remind);
		
	}
	private void addListener(){
		// A tap on the root layout outside the two rows closes the dialog without calling the
		// listener.
		findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlkCreateMenuDlg.this.dismiss();
			}
		});
		addNote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The callback runs before dismiss, so it fires while the dialog is still showing.
				mListener.addNote();
				AlkCreateMenuDlg.this.dismiss();				
			}
		});
		addRemind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mListener.addRemind();
				AlkCreateMenuDlg.this.dismiss();			
			}
		});
		
	}
	
	public interface onActionListener{
		void addNote();
		void addRemind();
	}
}
