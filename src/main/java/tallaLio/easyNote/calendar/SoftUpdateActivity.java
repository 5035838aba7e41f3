/*
 * Shows a dialog-sized screen with an update description from the "UPDATE_TIP" extra, rendered as
 * HTML in a scrollable text view. One button starts SoftUpdateService.startUpdate and closes the
 * screen; the other only closes it. onCreate requests the untitled window, sets the layout, binds
 * the views and listeners, and then narrows the window.
 */
package tallaLio.easyNote.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import tallaLio.easyNote.calendar.services.SoftUpdateService;

/**
 * 软件升级对话框
 */
public class SoftUpdateActivity extends Activity{

    // 描述信息
    private TextView mDescTextView = null;

    // 确定按钮
    private TextView mOkView = null;

    private TextView mCancelView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_softupdate_dialog);
        initUI();
        addListener();
        resize();
    }

    private void resize(){
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        // Width is the value from HardWareUtils.getWidth times 0.9, truncated: 1080 gives 972.
        p.width = (int)(HardWareUtils.getWidth(this) * 0.9);
        this.getWindow().setAttributes(p);
    }
    
    private void initUI() {
        // The view with id main_guide_flag_id starts the update, and the one with id tv_ok_id only
        // closes the screen.
        mOkView = (TextView)findViewById(R.id.main_guide_flag_id);
        mCancelView = (TextView)findViewById(R.id.tv_ok_id);
        mDescTextView = (TextView)findViewById(R.id.soft_update_desc_id);
        String updateTip = getIntent().getStringExtra("UPDATE_TIP");
        
        // A null or empty extra keeps whatever text the layout already sets.
        if (!TextUtils.isEmpty(updateTip)) {
        	mDescTextView.setText(Html.fromHtml(updateTip));
        }
        // Lets a long description scroll inside its fixed-size text view.
        mDescTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mCancelView.setBackgroundDrawable(EasyFoneResurfaceUtil
				.getSelectBg(this, R.drawable.ej_box_down_leftbg,
						R.drawable.ej_box_down_leftbg_h));
        mOkView.setBackgroundDrawable(EasyFoneResurfaceUtil
				.getSelectBg(this, R.drawable.ej_box_down_rightbg,
						R.drawable.ej_box_down_rightbg_h));
    }
    
    private void addListener() {
        mOkView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The service is created with new and called directly, then the screen finishes at
                // once without waiting for it.
                SoftUpdateService service = new SoftUpdateService();
                service.startUpdate();
                finish();
            }
        });
        mCancelView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
