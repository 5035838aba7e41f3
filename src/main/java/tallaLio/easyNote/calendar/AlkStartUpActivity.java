/*
 * Splash screen that shows an empty ImageView, then after one second opens AlkCalendarActivity and
 * finishes itself. The delay runs through a Handler message posted in onCreate, and key presses
 * are consumed in the meantime.
 */
package tallaLio.easyNote.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

public class AlkStartUpActivity extends Activity {

	private ImageView mImage;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.updateOnlineConfig(this);
		mImage = new ImageView(this);
		setContentView(mImage);
		// A Handler created on the main thread binds to that thread's looper, so handleMessage
		// runs on the UI thread, and it reacts to any message it receives.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Intent it = new Intent(
						AlkStartUpActivity.this,
						AlkCalendarActivity.class);
				startActivity(it);
				AlkStartUpActivity.this.finish();
			}
		};

		// The message code 0 is not checked; only the 1000 ms delay matters.
		mHandler.sendEmptyMessageDelayed(0, 1000);
		System.out.println("channel = " + getString(R.string.soft_channelcode));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key, including Back, so the user cannot leave during the
		// splash.
		return true;
	}
}
