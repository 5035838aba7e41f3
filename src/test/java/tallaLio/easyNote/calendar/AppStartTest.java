/*
 * Runs the app's launch path under Robolectric against a started stub server. It resolves the
 * launcher activity through the package manager, checks the splash's timing and Back handling,
 * then builds the calendar activity from the intent the splash started. The title and lunar line
 * are compared with values that CalendarScreenTest computes for today with the same lunar library.
 */
package tallaLio.easyNote.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The start of the app, as the README's start command runs it: the launcher activity that the
 * manifest names, its splash second, then the calendar screen, whose title and lunar line it prints.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherShowsTheSplashForASecondThenTheCalendar() throws Exception {
		StubServer.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// Resolving by launcher category and package finds whichever activity the manifest marks,
		// so the class is looked up by name rather than written here.
		ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
		launch.setComponent(new ComponentName(context, launcher.activityInfo.name));
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		Activity splash = Robolectric.buildActivity(launcherClass, launch).setup().get();

		// Back is consumed during the splash: onKeyDown returns true, and the checks below show
		// the activity neither finishes nor starts anything early.
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// setup() itself lets a few frames pass
		Screen.idle(900);
		// Nothing is started at the 900 ms mark, but the next 100 ms must start the calendar and
		// finish the splash, which pins the wait near one second.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		assertFalse(splash.isFinishing());
		Screen.idle(100);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(AlkCalendarActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Cleared so that the wait below only ends on a toast raised by the calendar screen.
		ShadowToast.reset();
		AlkCalendarActivity calendar = Robolectric.buildActivity(AlkCalendarActivity.class, next).setup().get();
		Screen.waitFor(() -> ShadowToast.getLatestToast() != null);
		TextView title = calendar.findViewById(R.id.year_month);
		TextView lunar = calendar.findViewById(R.id.title_lunar);
		System.out.println("calendar: " + title.getText() + "  " + lunar.getText() + "  (" + ShadowToast.getTextOfLatestToast() + ")");
		// A fresh Calendar for today is used on both sides, so the expected strings hold on any
		// run date.
		assertEquals(CalendarScreenTest.yyyyMM(Calendar.getInstance()), title.getText().toString());
		assertEquals(CalendarScreenTest.lunarLine(Calendar.getInstance()), lunar.getText().toString());
	}
}
