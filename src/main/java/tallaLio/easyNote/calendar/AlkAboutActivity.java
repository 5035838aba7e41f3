/*
 * Shows an about screen with the installed package's version name and last-update time, and closes
 * when the back image is tapped. onCreate inflates the layout, looks up this package's
 * PackageInfo, fills the two text views and then wires the back listener. onResume and onPause
 * report the session to MobclickAgent.
 */
package tallaLio.easyNote.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlkAboutActivity extends Activity {
	
	private ImageView mBack;
	private TextView mSoftVerison;
	private TextView mSoftUpdateTime;
	/**
	 * The pattern puts two spaces between the date and time parts, and the result is in the
	 * device's default time zone.
	 */
	private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alk_about_view);
		mBack = (ImageView) this.findViewById(R.id.title_back);
		mSoftVerison = (TextView)this.findViewById(R.id.soft_version);
		mSoftUpdateTime = (TextView)this.findViewById(R.id.update_time);
		PackageManager packageManager = this.getPackageManager();
		PackageInfo curSoftInfo = null;
		try {
			curSoftInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the lookup threw, both text views keep whatever text the layout gives them.
		if(curSoftInfo != null) {
			mSoftUpdateTime.setText("更新时间: ");
			// lastUpdateTime is epoch milliseconds, so it can be wrapped in a Date directly.
			mSoftUpdateTime.append(mSdf.format(new Date(curSoftInfo.lastUpdateTime)));
			mSoftVerison.setText("软件版本: ");
			mSoftVerison.append(curSoftInfo.versionName);
		}
		addListener();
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
	
	private void addListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlkAboutActivity.this.finish();
			}
		});
	}

}
