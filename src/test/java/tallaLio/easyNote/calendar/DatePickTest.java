/*
 * Drives the date picker that a tap on the calendar title starts: each test captures the started
 * intent, builds the picker from it and lets 60 frames pass for its show. Checks read the picker's
 * texts and visibility, then the calendar screen's title, lunar line, grid and pager once the
 * picker finishes. Expected dates are offsets of a today Calendar taken when the test object is
 * made.
 */
package tallaLio.easyNote.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privetra.view.AlkTranslateDlg;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The date picker: opened from the title, stepped with its arrows, confirmed or closed. */
@RunWith(RobolectricTestRunner.class)
public class DatePickTest {
	private AlkCalendarActivity calendar;
	private TextView title;
	private final Calendar today = Calendar.getInstance();

	@Before
	public void open() throws Exception {
		StubServer.start();
		calendar = Screen.startCalendar();
		title = calendar.findViewById(R.id.year_month);
	}

	private AlkDatePickActivity openPicker() {
		Screen.tap(calendar, calendar.findViewById(R.id.year_month_layout));
		// The picker is built from this same intent, so it gets whatever date the calendar put
		// into it.
		Intent intent = shadowOf(calendar).getNextStartedActivity();
		assertEquals(AlkDatePickActivity.class.getName(), intent.getComponent().getClassName());
		AlkDatePickActivity picker = Robolectric.buildActivity(AlkDatePickActivity.class, intent).setup().get();
		// Sixty frames pass before anything is read or tapped.
		Screen.frames(picker, 60);
		return picker;
	}

	private static String text(AlkDatePickActivity picker, int id) {
		return ((TextView) picker.findViewById(id)).getText().toString();
	}

	private static void press(AlkDatePickActivity picker, int id, int times) {
		for (int i = 0; i < times; i++) {
			Screen.tap(picker, picker.findViewById(id));
		}
	}

	@Test
	public void fromTheGridItShowsTheMonthWithoutTheDayColumn() {
		AlkDatePickActivity picker = openPicker();
		assertEquals(CalendarScreenTest.yyyyMM(today), text(picker, R.id.show));
		assertEquals(View.GONE, picker.findViewById(R.id.day_layout).getVisibility());
		assertEquals(String.valueOf(today.get(Calendar.YEAR)), text(picker, R.id.year_pick_show));
		assertTrue(picker.findViewById(R.id.year_pick_up).isShown());
	}

	@Test
	public void theBackdropIsHalfTransparentAndASizeChangeKeepsOnePanel() {
		AlkDatePickActivity picker = openPicker();
		ViewGroup content = picker.getWindow().getDecorView().findViewById(android.R.id.content);
		// The backdrop is the first child of the content root's first child; 0x80000000 is black
		// at half alpha.
		AlkTranslateDlg backdrop = (AlkTranslateDlg) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(0x80000000, ((ColorDrawable) backdrop.getBackground()).getColor());
		// the window shrinks after the show, as when the soft keyboard comes up
		backdrop.layout(0, 0, backdrop.getWidth(), backdrop.getHeight() - 100);
		Screen.frames(picker, 60);
		// After the window shrinks and more frames pass, the backdrop must still hold one panel,
		// and that panel's year arrow must still work.
		assertEquals(1, backdrop.getChildCount());
		press(picker, R.id.year_pick_up, 1);
		assertEquals(String.valueOf(today.get(Calendar.YEAR) + 1), text(picker, R.id.year_pick_show));
	}

	@Test
	public void fromTheDetailsPageItShowsTheDay() {
		// Opened from the details page, the picker shows year, month and day, and its day column
		// is visible.
		Screen.openDetailsOfToday(calendar);
		AlkDatePickActivity picker = openPicker();
		assertEquals(String.format("%s-%02d", CalendarScreenTest.yyyyMM(today), today.get(Calendar.DAY_OF_MONTH)), text(picker, R.id.show));
		assertEquals(View.VISIBLE, picker.findViewById(R.id.day_layout).getVisibility());
	}

	@Test
	public void arrowsStepYearMonthAndDayButNotBelow1900() {
		Screen.openDetailsOfToday(calendar);
		AlkDatePickActivity picker = openPicker();
		Calendar cal = (Calendar) today.clone();
		// Two years up, one month down and one day up must match Calendar.add applied in the same
		// order, in the shown date and in each column.
		press(picker, R.id.year_pick_up, 2);
		press(picker, R.id.month_pick_down, 1);
		press(picker, R.id.day_pick_up, 1);
		cal.add(Calendar.YEAR, 2);
		cal.add(Calendar.MONTH, -1);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(String.format("%s-%02d", CalendarScreenTest.yyyyMM(cal), cal.get(Calendar.DAY_OF_MONTH)), text(picker, R.id.show));
		assertEquals(String.valueOf(cal.get(Calendar.YEAR)), text(picker, R.id.year_pick_show));
		assertEquals(String.format("%02d", cal.get(Calendar.MONTH) + 1), text(picker, R.id.month_pick_show));
		assertEquals(String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)), text(picker, R.id.day_pick_show));

		// Three presses more than needed to reach 1900, so the year must stop there; the month
		// then steps down to 01, and one more press must leave 1900-01.
		press(picker, R.id.year_pick_down, cal.get(Calendar.YEAR) - 1900 + 3);
		assertEquals("1900", text(picker, R.id.year_pick_show));
		while (!"01".equals(text(picker, R.id.month_pick_show))) {
			press(picker, R.id.month_pick_down, 1);
		}
		press(picker, R.id.month_pick_down, 1);
		assertEquals("1900", text(picker, R.id.year_pick_show));
		assertEquals("01", text(picker, R.id.month_pick_show));
	}

	@Test
	public void confirmMovesTheCalendarAndFetchesALaterYear() {
		AlkDatePickActivity picker = openPicker();
		int later = today.get(Calendar.YEAR) + 3;
		press(picker, R.id.year_pick_up, 3);
		// A year three ahead has no stored lucky-day data yet, so confirming there must lead to a
		// download.
		assertTrue(AlkLunarYiJi.checkNeedDownload(calendar, later));
		ShadowToast.reset();
		Screen.tap(picker, picker.findViewById(R.id.btn_setting));
		Screen.frames(picker, 60);
		assertTrue(picker.isFinishing());

		Calendar cal = (Calendar) today.clone();
		cal.add(Calendar.YEAR, 3);
		// After the confirm the calendar shows the chosen month on the grid page with the
		// back-to-today button, and the grid draws that month's last day.
		assertEquals(CalendarScreenTest.yyyyMM(cal), title.getText().toString());
		assertEquals(CalendarScreenTest.lunarLine(cal), ((TextView) calendar.findViewById(R.id.title_lunar)).getText().toString());
		assertEquals(R.drawable.alk_back_today_selector, shadowOf(calendar.findViewById(R.id.back_today).getBackground()).getCreatedFromResId());
		Screen.frames(calendar, 2);
		assertTrue(Screen.drawnTexts(calendar.findViewById(R.id.main_view)).contains(String.valueOf(cal.getActualMaximum(Calendar.DAY_OF_MONTH))));
		assertEquals(0, ((ViewPager) calendar.findViewById(R.id.pagerView)).getCurrentItem());

		// After a second of idling the download's toast must appear, and the same year then no
		// longer needs one.
		Screen.idle(1000);
		Screen.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("宜忌数据下载成功", ShadowToast.getTextOfLatestToast());
		assertFalse(AlkLunarYiJi.checkNeedDownload(calendar, later));
	}

	@Test
	public void aSlideFromADayBeforeTheLunarNewYearKeepsThatDaysGanZhiYear() {
		AlkDatePickActivity picker = openPicker();
		// Steps the month toward 2027-01, choosing up or down by the string order of the yyyy-MM
		// text.
		while (!"2027-01".equals(text(picker, R.id.show))) {
			press(picker, text(picker, R.id.show).compareTo("2027-01") < 0 ? R.id.month_pick_up : R.id.month_pick_down, 1);
		}
		Screen.tap(picker, picker.findViewById(R.id.btn_setting));
		Screen.frames(picker, 60);
		Screen.idle(1100);
		// Any dialog that HttpServer shows has to be gone before the grid is tapped.
		Screen.waitFor(() -> HttpServer.mDialog == null || !HttpServer.mDialog.isShowing());
		View grid = calendar.findViewById(R.id.main_view);
		Screen.frames(calendar, 2);
		// 1 January 2027 is a Friday: row 1, column 0 is the 3rd
		Screen.tap(calendar, grid, grid.getWidth() * 0.5f / 7, grid.getHeight() * 1.5f / 6);
		Screen.frames(calendar, 1);
		// The 3rd of January 2027 lies in lunar year 丙午. After the slide the line shows 腊月廿七,
		// still before the lunar new year, so its ganzhi year stays 丙午.
		assertEquals("农历丙午年冬月廿六", ((TextView) calendar.findViewById(R.id.title_lunar)).getText().toString());
		Screen.drag(calendar, grid, -grid.getHeight() / 2);
		assertEquals("2027-02", title.getText().toString());
		assertEquals("农历丙午年腊月廿七", ((TextView) calendar.findViewById(R.id.title_lunar)).getText().toString());
	}

	@Test
	public void backOrATapOutsideThePanelClosesWithoutMoving() {
		AlkDatePickActivity picker = openPicker();
		press(picker, R.id.year_pick_up, 1);
		// Back closes the picker even after an arrow has been pressed.
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screen.frames(picker, 60);
		assertTrue(picker.isFinishing());

		picker = openPicker();
		press(picker, R.id.month_pick_up, 2);
		// A tap at 4, 4 of the decor view lies outside the panel and closes it too; the title
		// keeps today's month, so neither close moved the calendar.
		Screen.tap(picker, picker.getWindow().getDecorView(), 4, 4);
		Screen.frames(picker, 60);
		assertTrue(picker.isFinishing());
		assertEquals(CalendarScreenTest.yyyyMM(today), title.getText().toString());
	}
}
