/*
 * Popup offering two choices for the first day of the week, Monday or Sunday. A tap on either row
 * sends its code to the registered OnActionListener, moves the check icon to that row and hides
 * the popup. setHighIndex lets the owner show the current setting without notifying the listener.
 * Both constructors inflate the layout and attach the click handlers at once, so the rows exist as
 * soon as the object is built.
 */
package tallaLio.easyNote.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AlkPopupView extends LinearLayout {
	private Context mContext;
	private LinearLayout mMonFirst;
	private LinearLayout mSunFirst;
	
	private ImageView mMonFirstIcon;
	private ImageView mSunFirstIcon;
	
	/**
	 * ACTION_MON_FIRST (1) is the Monday-first value, and the Sunday option sends 0; the other
	 * constants are not sent by this view.
	 */
	public static final int ACTION_MON_FIRST = 1;
	public static final int ACTION_GRID_MODE = 2;
	public static final int ACTION_TIME_ASC_SORT = 3;
	public static final int ACTION_TIME_DESC_SORT = 4;
	public static final int ACTION_FILE_NAME_SORT = 5;
	public static final int ACTION_FILE_SIZE_SORT = 6;	
	
	private OnActionListener mListener;
	
	public AlkPopupView(Context context) {
		super(context);
		mContext = context;
		mListener = null;
		initUI();
		addListener();
	}
	
	public AlkPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mListener = null;
		initUI();
		addListener();
	}
	
	public void initUI() {
		LayoutInflater.from(mContext).inflate(R.layout.popup_view, this);
		mMonFirst = (LinearLayout)findViewById(R.id.mon_first);
		mSunFirst = (LinearLayout)findViewById(R.id.sun_first);
		mSunFirstIcon = (ImageView)findViewById(R.id.sun_first_h);
		mMonFirstIcon = (ImageView)findViewById(R.id.mon_first_h);
	}
	
 	/**
 	 * The handlers call mListener without checking it, so setOnActionListener must be called
 	 * before the user can tap a row.
 	 */
 	public void addListener() {
		// 1: 周一开始显示, 0: 周日开始显示
		mMonFirst.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.dealWithAction(AlkPopupView.ACTION_MON_FIRST);
				mMonFirstIcon.setVisibility(View.VISIBLE);
				mSunFirstIcon.setVisibility(View.INVISIBLE);
				// This hides the popup itself, so the owner has to make it visible again to reopen
				// it.
				setVisibility(View.GONE);
			}
		});
		
		mSunFirst.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.dealWithAction(0);
				mMonFirstIcon.setVisibility(View.INVISIBLE);
				mSunFirstIcon.setVisibility(View.VISIBLE);
				setVisibility(View.GONE);
			}
		});
	}
	
	public void setOnActionListener(OnActionListener listener) {
		mListener = listener;
	}
	
	/**
	 * A listener receives 1 for Monday-first or 0 for Sunday-first, which matches the week_style
	 * setting rule.
	 */
	public interface OnActionListener {
		public void dealWithAction(int action);
	}	
	
	/**
	 * Only 1 marks Monday; any other index, including the other ACTION constants, marks Sunday.
	 */
	public void setHighIndex(int index) {
		if(index == 1) {
			mMonFirstIcon.setVisibility(View.VISIBLE);
			mSunFirstIcon.setVisibility(View.INVISIBLE);		
		} else {
			mMonFirstIcon.setVisibility(View.INVISIBLE);
			mSunFirstIcon.setVisibility(View.VISIBLE);		
		}
	}
}
