/*
 * Opens a title-less page of details for one date. It builds a Calendar from the intent's YEAR,
 * MONTH and DAY extras and hands it to AlkCalendarDetailsView, while onResume and onPause report
 * the session to MobclickAgent.
 */
package tallaLio.easyNote.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class AlkDetailsActivity extends Activity {

	private AlkCalendarDetailsView detailsView;
	private Calendar mCal;
	private TextView details_ji;
	private TextView details_yi;
	
	private AlkTextViewView mDay;
	private TextView mTitle;
	private TextView mLuanr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android throws if it is
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alk_details);
		mCal = Calendar.getInstance();
		// The fields are set one at a time on the current instant, so the time of day is kept and
		// MONTH is 0-based. A missing DAY (0) rolls back to the last day of the previous month.
		mCal.set(Calendar.YEAR, this.getIntent().getIntExtra("YEAR", 1900));
		mCal.set(Calendar.MONTH, this.getIntent().getIntExtra("MONTH", 0));
		mCal.set(Calendar.DAY_OF_MONTH, this.getIntent().getIntExtra("DAY", 0));
		detailsView = (AlkCalendarDetailsView) findViewById(R.id.details_view);
		detailsView.setCalendar(mCal);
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

}
