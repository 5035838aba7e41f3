/*
 * An alert dialog whose title, message, up to three buttons and extra content view are stored by
 * the onSet* methods and applied to the layout only in onCreate. onCreate inflates ej_alert_dlg,
 * initUI looks up the views and sets the button backgrounds, and onSetData then shows each part
 * that was supplied. All setters, including setTextViewLeft, must therefore be called before the
 * dialog is first created; later calls change only the fields. A button's visibility is changed
 * only when both its label and its listener were given.
 */
package tallaLio.easyNote.calendar;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EJ_AlertDialog extends Dialog 
{
	private TextView mTitleView;
	private TextView mMessageView;
	private LinearLayout mViewContainer = null;
	private Button mOkBtn, mCancelBtn,mPostiveBtn;
	
	private Context mContext = null;
	
	private String mOkStr, mCacelStr,mPostiveStr;
	private String mTitleStr;
	private SpannableString mMessageStr = null;
	private View.OnClickListener mOkListener = null;
	private View.OnClickListener mCancelListener = null;
	private View.OnClickListener mPostiveListener = null;
	private LinearLayout mLinearLayout = null;
	
	private View mContainerView;
	
	/**
	 * Uses the transparent style as the theme.
	 */
	public EJ_AlertDialog(Context context) {
		super(context,R.style.transparent);
		mContext = context;
	}
	
	public EJ_AlertDialog(Context context, int theme) {
		super(context, theme);
		
		mContext = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ej_alert_dlg);
		initUI();
		addListener();
		onSetData();	
	}
	/**
	 * Read only in onSetData, where it left-aligns the message text.
	 */
	private boolean mContentAlignLeft;
	public void setTextViewLeft(){
		mContentAlignLeft = true;
	}
	
	private void resize(){
	    WindowManager.LayoutParams p = getWindow().getAttributes();
	    System.out.println( "resize = " + p.width );
	    // Sets the window to 90% of the width HardWareUtils.getWidth returns, for example 648 for
	    // 720.
	    p.width = (int)(0.9*HardWareUtils.getWidth(mContext)) ;
	    getWindow().setAttributes(p);
	}
	
	private void initUI()
	{	
		mLinearLayout = (LinearLayout)findViewById(R.id.linearlayout_id);
		DisplayMetrics dis = mContext.getResources().getDisplayMetrics();
		if (dis != null) {
			// The layout width is the display width less 20 pixels, for example 700 for 720, and
			// it is set through FrameLayout params.
			mLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(
					dis.widthPixels - 20, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		mOkBtn = (Button)findViewById(R.id.ok_btn_id);
		// Each button gets a selector built from its normal and _h drawables: right for ok, left
		// for cancel and middle for the positive button.
		mOkBtn.setBackgroundDrawable(EasyFoneResurfaceUtil
				.getSelectBg(mContext, R.drawable.ej_box_down_rightbg,
						R.drawable.ej_box_down_rightbg_h));
		mCancelBtn = (Button)findViewById(R.id.cancel_btn_id);
		mCancelBtn.setBackgroundDrawable(EasyFoneResurfaceUtil
				.getSelectBg(mContext, R.drawable.ej_box_down_leftbg,
						R.drawable.ej_box_down_leftbg_h));
		mPostiveBtn = (Button)findViewById(R.id.postive_btn_id);
		mPostiveBtn.setBackgroundDrawable(EasyFoneResurfaceUtil
				.getSelectBg(mContext, R.drawable.ej_box_down_middlebg,
						R.drawable.ej_box_down_middlebg_h));
		mTitleView = (TextView)findViewById(R.id.alert_title_id);
		mMessageView = (TextView)findViewById(R.id.alertdlg_message_id);
		mViewContainer = (LinearLayout)findViewById(R.id.alert_view_contailner_id);
	}
	
	private void addListener()
	{
	}
	
	private void onSetData()
	{
		if (!TextUtils.isEmpty(mTitleStr))
			mTitleView.setText(mTitleStr);
		
		if (!TextUtils.isEmpty(mMessageStr)){
			mMessageView.setText(mMessageStr);
			mMessageView.setVisibility(View.VISIBLE);
			if( mContentAlignLeft )
				mMessageView.setGravity(Gravity.LEFT);
		}
		// An empty label or a null listener skips the button entirely, so a listener given on its
		// own never shows it.
		if ((!TextUtils.isEmpty(mOkStr)) && (mOkListener != null))
		{
			mOkBtn.setVisibility(View.VISIBLE);
			mOkBtn.setText(mOkStr);
			// The wrapper only forwards the click and does not dismiss the dialog, so the given
			// listener must do that if it is needed.
			mOkBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mOkListener != null ){
						mOkListener.onClick(v);
					}
				}
			});
		}
		
		if ((!TextUtils.isEmpty(mCacelStr)) && (mCancelListener != null))
		{
			mCancelBtn.setVisibility(View.VISIBLE);
			mCancelBtn.setText(mCacelStr);
			mCancelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mCancelListener != null ){
						mCancelListener.onClick(v);
					}
				}
			});
		}
		
		if ((!TextUtils.isEmpty(mPostiveStr)) && (mPostiveListener != null))
		{
			mPostiveBtn.setVisibility(View.VISIBLE);
			mPostiveBtn.setText(mPostiveStr);
			mPostiveBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mPostiveListener != null ){
						mPostiveListener.onClick(v);
					}
				}
			});
		}

		// The extra view is added once in each onCreate, and it shows only if it was set before
		// creation.
		if (null != mContainerView) {
			mViewContainer.setVisibility(View.VISIBLE);
			mViewContainer.addView(mContainerView);
		}
	}
	
	public void onSetTitle(String title)
	{
		mTitleStr = title;
	}
	
	public void onSetMessage(String message)
	{			
		mMessageStr = new SpannableString(message);
	}

	public void onSetMessage(SpannableString message)
	{			
		mMessageStr = message;
	}
	
	public void onSetOkBtn(String okStr, View.OnClickListener listener)
	{
		mOkStr = okStr;
		mOkListener = listener;
	}
	
	public void onSetCancelBtn(String cacelStr, View.OnClickListener listener)
	{
		mCacelStr = cacelStr;
		mCancelListener = listener;
	}
	
	public void onSetPostiveBtn(String label, View.OnClickListener listener)
	{
		mPostiveStr = label;
		mPostiveListener = listener;
	}
	
	public void onSetContainerView(View view)
	{
		mContainerView = view;
	}
	
}
