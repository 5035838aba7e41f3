/*
 * Builds screens and controls directly rather than through the calendar's own navigation: the
 * details activity from date extras, the create-menu dialog, CalendarUtil under three locales, and
 * two text views. Drawn output is read with Screen.drawnTexts, which records drawText calls in
 * order, so each expected list follows the order in which the view draws.
 */
package tallaLio.easyNote.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.privetra.view.AlkCreateMenuDlg;
import com.privetra.view.AlkTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The screens and controls that the app itself does not start: the details activity, the create menu and the text controls. */
@RunWith(RobolectricTestRunner.class)
public class SurfaceTest {

	@Test
	public void detailsActivityShowsTheDayOfItsExtras() {
		// MONTH is 0-based, so 1 means February and the page shows 2024-02-10.
		Intent intent = new Intent().putExtra("YEAR", 2024).putExtra("MONTH", 1).putExtra("DAY", 10);
		AlkDetailsActivity activity = Robolectric.buildActivity(AlkDetailsActivity.class, intent).setup().get();
		Screen.frames(activity, 2);
		// 六九 begins 45 days after the 2023-12-22 solstice, on 02-05, so 02-10 is its 6th day. 2024
		// is a leap year of 366 days, and 31 + 10 makes 02-10 its 41st day.
		assertEquals(Arrays.asList("2024-02", "农历正月初一", "星期六", "六九(第6天)", "10", "春节", "甲辰年 【龙】 丙寅月 甲辰日", "本年共366天,今天是第41天"),
				Screen.drawnTexts(activity.findViewById(R.id.details_view)));
	}

	/**
	 * Records listener calls in order. A tap on the outer layout calls neither method, so three
	 * taps leave two entries.
	 */
	private static final class Calls implements AlkCreateMenuDlg.onActionListener {
		final List<String> calls = new ArrayList<String>();

		@Override
		public void addNote() {
			calls.add("note");
		}

		@Override
		public void addRemind() {
			calls.add("remind");
		}
	}

	@Config(qualifiers = "zh-rCN")
	@Test
	public void createMenuItemsCallTheListenerAndEveryTapCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Calls listener = new Calls();
		// The third id is the dialog's outer layout; a tap there must close the dialog without
		// calling the listener.
		int[] items = { R.id.add_note, R.id.add_remind, R.id.main_layout };
		for (int item : items) {
			// A fresh dialog is needed for each item because every tap closes the previous one.
			AlkCreateMenuDlg dialog = new AlkCreateMenuDlg(activity);
			dialog.setListener(listener);
			dialog.show();
			Screen.idle(50);
			View view = dialog.findViewById(item);
			// The events go straight to the view at (5, 5) in its own coordinates, not through the
			// activity's window.
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
			Screen.idle(50);
			assertFalse(dialog.isShowing());
		}
		assertEquals(Arrays.asList("note", "remind"), listener.calls);
	}

	@Config(qualifiers = "zh-rCN")
	@Test
	public void calendarUtilUnderChineseLocales() {
		Context context = RuntimeEnvironment.getApplication();
		// getWeekDay returns only the weekday character: 2024-02-10 is a Saturday and 02-11 a
		// Sunday.
		assertEquals("六", CalendarUtil.getWeekDay(context, LunarHolidayTest.day(2024, 2, 10)));
		assertEquals("日", CalendarUtil.getWeekDay(context, LunarHolidayTest.day(2024, 2, 11)));
		assertEquals("3月5日", CalendarUtil.getMonthDay(context, LunarHolidayTest.day(2024, 3, 5)));
	}

	@Config(qualifiers = "zh-rTW")
	@Test
	public void calendarUtilUnderTaiwanLocale() {
		// Under zh-TW the month-day form and the lunar date match zh-CN. Under en-US the month-day
		// becomes "3-5" and the lunar date is empty.
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("3月5日", CalendarUtil.getMonthDay(context, LunarHolidayTest.day(2024, 3, 5)));
		assertEquals("正月初一", CalendarUtil.getLunar(context, LunarHolidayTest.day(2024, 2, 10)));
	}

	@Config(qualifiers = "en-rUS")
	@Test
	public void calendarUtilElsewhere() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("3-5", CalendarUtil.getMonthDay(context, LunarHolidayTest.day(2024, 3, 5)));
		assertEquals("", CalendarUtil.getLunar(context, LunarHolidayTest.day(2024, 2, 10)));
	}

	/**
	 * The span's onClick throws. AlkTextView is expected to catch the exception on ACTION_UP,
	 * return false and show a toast instead of crashing.
	 */
	@Test
	public void textViewTurnsATouchErrorIntoAToast() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AlkTextView text = new AlkTextView(activity);
		SpannableString link = new SpannableString("打开便签");
		link.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				throw new IllegalStateException("no app");
			}
		}, 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(link);
		text.setMovementMethod(LinkMovementMethod.getInstance());
		activity.setContentView(text, new FrameLayout.LayoutParams(200, 100));
		Screen.frames(activity, 2);

		// this host measures text zero wide, so the link lies at x 0
		text.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 5, 0));
		assertFalse(text.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 5, 0)));
		assertEquals("未找到相关应用程序", ShadowToast.getTextOfLatestToast());
	}

	@Config(qualifiers = "zh-rCN")
	@Test
	public void textViewViewDrawsTheDayWithItsSuffix() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// setDate(16) draws the number and the day suffix as two separate texts.
		AlkTextViewView day = new AlkTextViewView(activity);
		day.setDate(16);
		activity.setContentView(day, new FrameLayout.LayoutParams(200, 200));
		Screen.frames(activity, 2);
		assertEquals(Arrays.asList("16", "日"), Screen.drawnTexts(day));
	}
}
