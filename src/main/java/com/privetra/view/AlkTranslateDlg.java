/*
 * Shows a caller-supplied view as a panel over a half-translucent backdrop, and finishes the
 * hosting Activity once the panel is dismissed. startAnimation builds the panel only after
 * onSizeChanged has supplied the view height; the panel's layout callback then records its bounds
 * and starts show. Showing fades the whole view in, then drops the panel in from above; dismissing
 * slides the panel down, then fades the whole view out and finishes the Activity. The two
 * animation listeners read mAction and mIsAnimPlaying to pick the next step, and show and dimiss
 * do nothing while a sequence is playing. The Context must be an Activity, since it is cast for
 * display metrics and for finish.
 */
package com.privetra.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import tallaLio.easyNote.calendar.R;

public class AlkTranslateDlg extends RelativeLayout{
	/**
	 * mAction holds one of these three values; the animation listeners read it to decide whether
	 * an ending animation continues the show sequence or the dismiss sequence.
	 */
	private final static int ACTION_NONE = -1;
	private final static int ACTION_SHOW = 0;
	private final static int ACTION_DIMISS = 1;
	/**
	 * Zero, the default, makes a touch outside the panel bounds dismiss the dialog; any other
	 * value leaves outside touches ignored.
	 */
	private int mCloseMode;
	/**
	 * Panel width as a fraction of the display width, e.g. 0.95 of a 1080-pixel display gives 1026
	 * pixels.
	 */
	private final static float DLG_WIDTH_PERCENT = 0.95f;
	private int mWidth;
	private int mHeight;
	private Matrix matrix = new Matrix();
	/**
	 * Set when show or dimiss starts a sequence and cleared by mLayoutAnimListener when the panel
	 * slide ends; while it is set, both entry points ignore calls.
	 */
	private boolean mIsAnimPlaying = false;
	private float mRotateX;
	private float mRotateY;
	private int mAction;
	private Bitmap mLayoutBmp;
	private Paint mLayoutPaint = new Paint();
	private Paint mLogoPaint = new Paint();
	/**
	 * Panel bounds in this view's coordinates, as reported by the AlkRotateLayout layout callback;
	 * used for the touch hit test and the slide distances.
	 */
	private int mLayoutX;
	private int mLayoutY;
	private int mLayoutW;
	private int mLayoutH;
	private AlkRotateLayout mLayout;
	private View mCustomView;
	private Context mContext;
	private boolean mIsShowFlag = false;
	/**
	 * Becomes true on the first onSizeChanged, once mWidth and mHeight hold real values.
	 */
	private boolean mbInitComplete;
	private long lastTickets = 0L;
	private AlphaAnimation mMainLayoutAnim;
	private TranslateAnimation mLayoutAnim;
	public AlkTranslateDlg(Context context) {
		super(context);
		mContext = context;
		
		this.setFocusable(true);
		this.requestFocus();
		
		System.out.println("AlkRotateDlg");
	}
	
	public AlkTranslateDlg(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		mContext = context;
		
		this.setFocusable(true);
		this.requestFocus();
	}
	
	public AlkTranslateDlg(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		
		this.setFocusable(true);
		this.requestFocus();
	}
	
	/**
	 * init() needs mHeight, which is known only after onSizeChanged. Until then the request is
	 * held in mIsShowFlag and replayed once from onSizeChanged.
	 */
	public void startAnimation() {
		if(mbInitComplete) {
			init();
		} else {
			mIsShowFlag = true;
		}
	}
	/**
	 * Builds the panel: a pending custom view is added at the scaled width, aligned right, inside
	 * an AlkRotateLayout that is itself centred in this view. The panel's layout then fires
	 * mLayoutListener, which starts the show sequence.
	 */
	private void init() {
		
		mRotateX = 0.f;
		mRotateY = mHeight/2;
		mAction = ACTION_NONE;
		
		mLayout = new AlkRotateLayout(mContext);
		
		int wp = (int) (DLG_WIDTH_PERCENT * getWindowWidth());
		if(null != mCustomView) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wp, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			mLayout.addView(mCustomView, params);
		}
		
		RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(wp, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		paramsLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		
		addView(mLayout, paramsLayout);
		// Measures, lays out and snapshots the panel at the scaled width; the result is kept in
		// mLayoutBmp.
		mLayoutBmp = convertViewToBitmap(mLayout);
		

		mLayout.setOnLayoutListener(mLayoutListener);
		// init() runs inside a layout pass, which drops the layout that the new panel asks for.
		post(this::requestLayout);
		this.setBackgroundColor(getResources().getColor(R.color.half_translate_color));
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight= h;
		System.out.println("onSizeChanged width height" + mWidth + " " + mHeight);
		mbInitComplete = true;
		if(mIsShowFlag) {
			mIsShowFlag = false;
			startAnimation();
		}
	}

	@Override
	protected void onLayout(boolean canvasChanged, int l, int t, int r, int b) {
		System.out.println("onLayout");
		System.out.println("onLayout width height" + (r-l) + " " + (b-t));
		super.onLayout(canvasChanged,l,t,r,b);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		
	}

	/**
	 * Before init the view is only stored, and init later adds it at the scaled width, aligned
	 * right; after init it is added straight to the panel at wrap-content size with a 10-pixel
	 * left margin.
	 */
	public void addCustomView(View view){
		mCustomView = view;
		if(null != mLayout){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);   
			params.leftMargin = 10;
			mLayout.addView(view, params);
			
		}
		
	}
	
	public boolean isPlayingAnim() {
		return mIsAnimPlaying;
	}

	/**
	 * just for show animation
	 */
	public void show() {
		// The alpha animation runs on the whole view for 200 ms; its end listener, seeing
		// ACTION_SHOW, starts the panel drop-in.
		if(!mIsAnimPlaying) {
			mAction = ACTION_SHOW;
			mIsAnimPlaying = true;
			mMainLayoutAnim = new AlphaAnimation(0.f,1.f);
			mMainLayoutAnim.setDuration(200);
			mMainLayoutAnim.setAnimationListener(mMainLayoutAnimListener);
			mMainLayoutAnim.start();
			this.startAnimation(mMainLayoutAnim);
		}
	}
	
	public void dimiss() {
		System.out.println("dimiss");
		if(!mIsAnimPlaying) {
			System.out.println("dimiss1");
			mAction = ACTION_DIMISS;
			mIsAnimPlaying = true;
			mLayout.setVisibility(GONE);
			// Slides the panel down by half the view height plus half the panel width, e.g.
			// mHeight 1920 and mLayoutW 1026 give 960 + 513 = 1473 pixels over 600 ms; the end
			// listener then starts the fade-out.
			mLayoutAnim = new TranslateAnimation(0,0, 0, mHeight/2 + mLayoutW/2);
			mLayoutAnim.setAnimationListener(mLayoutAnimListener);
			mLayoutAnim.setDuration(600);
			mLayout.startAnimation(mLayoutAnim);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit test is half-open, x in [mLayoutX, mLayoutX + mLayoutW) and y likewise, so a
		// touch exactly on the right or bottom edge counts as outside. Touches inside do nothing
		// here, and every event still goes to the superclass.
		if((event.getX() >= mLayoutX) && (event.getX() < mLayoutX + mLayoutW) 
				&& (event.getY() >= mLayoutY) && (event.getY() < mLayoutY + mLayoutH)) {
			
		} else {
			// dimiss ignores the call while an animation is running, so repeated outside taps
			// start at most one dismissal.
			if(0 == mCloseMode) {
				dimiss();
			}
		}
		
		return super.onTouchEvent(event);
	}
	
	/**
	 * Invoked when AlkRotateLayout reports its layout; this is what starts the show sequence after
	 * init.
	 */
	private AlkRotateLayout.OnLayoutListener mLayoutListener = new AlkRotateLayout.OnLayoutListener(){
		@Override
		public void onLayout(int left, int top, int w, int h) {
			System.out.println("x = " + left);
			System.out.println("y = " + top);
			System.out.println("width = " + w);
			System.out.println("height = " + h);
			mLayoutX = left;
			mLayoutY = top;
			mLayoutW = w;
			mLayoutH = h;

			// The panel is hidden before show so that the fade runs first; mLayoutAnimListener
			// makes it visible again when the drop-in ends.
			mLayout.setVisibility(GONE);
			show();
			
		}
		
	};

	/**
	 * Rebuilds mLayoutBmp from the current panel the same way init does. It needs init to have
	 * run, since mLayout is used directly.
	 */
	public void buildBitmap() {
		View view = mLayout;
		int wi = (int)(DLG_WIDTH_PERCENT * getWindowWidth());
		view.measure(wi, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, wi, view.getMeasuredHeight());
		view.setWillNotCacheDrawing(false); 
		view.setDrawingCacheEnabled(true); 
		view.buildDrawingCache(true);
		mLayoutBmp = Bitmap.createBitmap(view.getDrawingCache());
		
	}
	private Bitmap convertViewToBitmap(View view){  
        int wi = (int) (DLG_WIDTH_PERCENT * getWindowWidth());  
        // The raw width is passed as a measure spec; with no mode bits set it reads as UNSPECIFIED
        // with that size, and the height is unconstrained.
        view.measure(wi,  MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, wi, view.getMeasuredHeight());  
         
        view.setWillNotCacheDrawing(false); 
        view.setDrawingCacheEnabled(true); 
        view.buildDrawingCache(true);
                          
        return Bitmap.createBitmap(view.getDrawingCache());
    }  
	
	  //view to bitmap via its drawing cache
    public  Bitmap getViewBitmap(View v){  
        v.setDrawingCacheEnabled(true);     
        v.buildDrawingCache(true);          
        return Bitmap.createBitmap(v.getDrawingCache());
    }  
    /** 
     * 将一个View对象转化为bitmap图像 
     *  
     * @param v 
     * @return the bitmap, or null if v is null
     */  
    public static Bitmap loadBitmapFromView(View v) {  
        if (v == null) {  
            return null;  
        }  
        Bitmap screenshot;  
        // Both dimensions are unconstrained, so the view is laid out at its natural size;
        // createBitmap throws if that size is zero in either dimension.
        v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);  
        Canvas c = new Canvas(screenshot);  
        v.draw(c);  
        return screenshot;  
    }  
	/**
	 * Handles the end of the whole-view fade: after a fade-in it starts the panel drop-in, and
	 * after a fade-out it ends the dialog.
	 */
	private Animation.AnimationListener mMainLayoutAnimListener = new Animation.AnimationListener() {
        
        @Override
        public void onAnimationStart(Animation animation) {
            
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {
            
        }
        
        @Override
        public void onAnimationEnd(Animation animation) {
        	if(ACTION_SHOW == mAction) {
        		// Starts the panel one full panel height above this view's top edge: mLayoutY 500
        		// and mLayoutH 400 give an offset of -900, putting the panel bottom at y 0; the
        		// overshoot interpolator carries it past its place before it settles.
        		mLayoutAnim = new TranslateAnimation(0,0, -mLayoutH - mLayoutY, 0);
        		mLayoutAnim.setAnimationListener(mLayoutAnimListener);
        		mLayoutAnim.setInterpolator(new OvershootInterpolator());
        		mLayoutAnim.setDuration(600);
        		mLayout.startAnimation(mLayoutAnim);
        	} else if(ACTION_DIMISS == mAction) {
        		// mAction is reset before the end listener runs; the Activity is then finished,
        		// which needs the context to be an Activity.
        		mAction = ACTION_NONE;
        		if(null != mEndListener){
        			mEndListener.onAnimationEnd();
        		}
        		((Activity)mContext).finish();
        	}
        	
        	
        }
    };
    
    /**
     * Handles the panel slide; the start listener is notified at the start of every slide, for
     * both show and dismiss.
     */
    private Animation.AnimationListener mLayoutAnimListener = new Animation.AnimationListener() {
        
        @Override
        public void onAnimationStart(Animation animation) {
        	if(null != mStartListener) {
        		mStartListener.onAnimationStart();
        	}
            System.out.println("layout onAnimationStart");
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {
            System.out.println("layout onAnimationRepeat");
        }
        
        @Override
        public void onAnimationEnd(Animation animation) {
        	System.out.println("layout onAnimationEnd");
        	if(ACTION_SHOW == mAction) {
        		mAction = ACTION_NONE;
        		// Clearing the flag here lets show and dimiss run again once the panel is in place
        		// and visible.
        		mIsAnimPlaying = false;
        		mLayout.setVisibility(VISIBLE);
        		
        	} else if(ACTION_DIMISS == mAction) {
        		mIsAnimPlaying = false;
        		// The panel stays hidden while the whole view fades out; the fade's end listener,
        		// still seeing ACTION_DIMISS, finishes the Activity.
        		mLayout.setVisibility(INVISIBLE);
        		mMainLayoutAnim = new AlphaAnimation(1.f,0.f);
        		mMainLayoutAnim.setDuration(200);
        		mMainLayoutAnim.setAnimationListener(mMainLayoutAnimListener);
        		mMainLayoutAnim.start();
        		startAnimation(mMainLayoutAnim);
        	}
        }
    };

    /**
     * Reads the default display width in pixels, not this view's width, by casting the context to
     * Activity.
     */
    public int getWindowWidth(){
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    
    public int getWindowHeight(){
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public void setColoseMode(int mode) {
    	mCloseMode = mode;
    }
    
    /**
     * Optional callbacks; when either is null, the matching notification is skipped.
     */
    AnimationStartListener mStartListener;
    AnimationEndListener mEndListener;
    public void setAnimationStartListener(AnimationStartListener listener) {
    	mStartListener = listener;
    }

    public void setAnimationEndListener(AnimationEndListener listener) {
    	mEndListener = listener;
    }

	/**
	 * Called at the start of each panel slide, for both show and dismiss.
	 */
	public interface AnimationStartListener{
		public void onAnimationStart();
	}

	/**
	 * Called once the dismiss fade-out ends, just before the Activity is finished.
	 */
	public interface AnimationEndListener{
		public void onAnimationEnd();
	}

	
	
}
