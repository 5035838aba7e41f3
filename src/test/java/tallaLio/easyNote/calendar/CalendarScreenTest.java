/*
 * Exercises the main calendar screen against a stub server, building a fresh activity before each
 * test and reading what the grid and details views draw through the Screen helpers. Expected
 * titles and lunar lines are computed independently with the lunar library, so they hold on any
 * run date, while fixed months such as September 2024 pin exact cells, festivals and selections.
 * Tapping and position checks take the grid as seven equal columns by six equal rows.
 */
package tallaLio.easyNote.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The main screen: month grid, slides, selection, details page, week start, today and Back. */
@RunWith(RobolectricTestRunner.class)
public class CalendarScreenTest {
	/**
	 * Reassigned by start(), so a test that restarts the activity reads the views of the new one.
	 */
	private AlkCalendarActivity activity;
	private TextView title;
	private TextView lunar;
	private View grid;
	private ViewPager pager;

	@Before
	public void open() throws Exception {
		StubServer.start();
		start();
	}

	private void start() {
		activity = Screen.startCalendar();
		title = activity.findViewById(R.id.year_month);
		lunar = activity.findViewById(R.id.title_lunar);
		pager = activity.findViewById(R.id.pagerView);
		grid = pager.findViewById(R.id.main_view);
	}

	/**
	 * Title format of the grid page, such as 2024-09; Calendar months are zero-based, hence the
	 * +1.
	 */
	static String yyyyMM(Calendar cal) {
		return String.format("%04d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
	}

	/**
	 * The title's lunar line: 农历, the ganzhi year with 年, the lunar month name with 月, then the
	 * day, such as 农历甲辰年八月初八 for 10 September 2024.
	 */
	static String lunarLine(Calendar cal) {
		Lunar l = Solar.fromYmd(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)).getLunar();
		return "农历" + l.getYearInGanZhi() + "年" + l.getMonthInChinese() + "月" + l.getDayInChinese();
	}

	/** Shows the month of the given date on the grid, as the date picker does. */
	private void showMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, 1);
		((AlkCalendarView) grid).setCalendar(cal);
		Screen.frames(activity, 2);
	}

	/** Column of the month's first day, as drawn. */
	private int firstColumn() {
		for (Screen.Drawn d : Screen.draw(grid)) {
			if ("1".equals(d.text)) {
				// Divides the x where "1" is drawn by the column width; for September 2024 this
				// gives 0 with Sunday first and 6 with Monday first.
				return (int) (d.x / (grid.getWidth() / 7f));
			}
		}
		throw new AssertionError("no day 1");
	}

	private void tapCell(int column, int row) {
		// Taps a cell's centre: column 2, row 1 lands at 2.5/7 of the width and 1.5/6 of the
		// height.
		Screen.tap(activity, grid, grid.getWidth() * (column + 0.5f) / 7, grid.getHeight() * (row + 0.5f) / 6);
		Screen.frames(activity, 1);
	}

	@Test
	public void monthGridShowsTodaysMonthWithLunarDays() {
		Calendar today = Calendar.getInstance();
		assertEquals(yyyyMM(today), title.getText().toString());
		assertEquals(lunarLine(today), lunar.getText().toString());
		assertEquals(0, pager.getCurrentItem());
		List<String> texts = Screen.drawnTexts(grid);
		for (int day = 1; day <= today.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			assertTrue("day " + day, texts.contains(String.valueOf(day)));
		}
		String lunarDay = Solar.fromYmd(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)).getLunar().getDayInChinese();
		// indexOf takes the first drawn text equal to today's number, and the text right after it
		// must be that day's lunar name.
		int i = texts.indexOf(String.valueOf(today.get(Calendar.DAY_OF_MONTH)));
		assertEquals(lunarDay, texts.get(i + 1));
		// today's mark: one bitmap of a cell's size, on today's cell
		Calendar first = (Calendar) today.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Cell index with Sunday as column 0: DAY_OF_WEEK of the 1st (1 for Sunday) minus 1, plus
		// day minus 1. For 10 September 2024 the 1st is a Sunday, so the cell is 0 + 9 = 9, that
		// is row 1, column 2.
		int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + today.get(Calendar.DAY_OF_MONTH) - 1;
		List<Screen.Drawn> marks = new ArrayList<Screen.Drawn>();
		for (Screen.Drawn d : Screen.draw(grid)) {
			// The today mark is told apart as a bitmap exactly one column wide; exactly one must
			// be drawn.
			if (d.bitmap != null && d.bitmap.getWidth() == grid.getWidth() / 7) {
				marks.add(d);
			}
		}
		assertEquals(1, marks.size());
		assertEquals(cell % 7, Math.round(marks.get(0).x / (grid.getWidth() / 7f)));
		assertEquals(cell / 7, Math.round(marks.get(0).y / (grid.getHeight() / 6f)));
	}

	@Test
	public void cellsShowOneExtraLineByPriority() {
		// February 2024 holds 除夕, 春节, 情人节, 雨水 and 元宵节; the text two after each day number is its
		// extra line.
		showMonth(2024, 2);
		List<String> texts = Screen.drawnTexts(grid);
		// day number, lunar day, then at most one extra line
		assertEquals("除夕", texts.get(texts.indexOf("9") + 2));
		assertEquals("春节", texts.get(texts.indexOf("10") + 2));
		assertEquals("情人节", texts.get(texts.indexOf("14") + 2));
		assertEquals("雨水", texts.get(texts.indexOf("19") + 2));
		assertEquals("元宵节", texts.get(texts.indexOf("24") + 2));
		// With no extra line, the text two after 11 is the next cell's number, 12, which shows
		// that the 11th has none.
		assertEquals("12", texts.get(texts.indexOf("11") + 2));
		showMonth(2024, 3);
		texts = Screen.drawnTexts(grid);
		// The extra line can also be the lunar month name, 二月 on 10 March 2024.
		assertEquals("二月", texts.get(texts.indexOf("10") + 2));
		showMonth(2024, 7);
		texts = Screen.drawnTexts(grid);
		// 15 July 2024 draws 初伏, the first day of the fu taken from the holiday tables.
		assertEquals("初伏", texts.get(texts.indexOf("15") + 2));
	}

	@Test
	public void banXiuMarksFollowThe2014List() {
		// Working-day and day-off marks are the bitmaps 10 pixels wide: October 2014 must draw
		// eight of them.
		showMonth(2014, 10);
		int marks = 0;
		for (Screen.Drawn d : Screen.draw(grid)) {
			if (d.bitmap != null && d.bitmap.getWidth() == 10) {
				marks++;
			}
		}
		assertEquals(8, marks);
		// October 2015 must draw none, so these marks follow only the 2014 list.
		showMonth(2015, 10);
		for (Screen.Drawn d : Screen.draw(grid)) {
			assertFalse(d.bitmap != null && d.bitmap.getWidth() == 10);
		}
	}

	@Test
	public void aDrawBeforeTheUpdateBroadcastShowsTheLongerMonth() {
		// November shows 30 days, so a 31 drawn right after setCalendar can only come from
		// December's own layout.
		showMonth(2024, 11);
		Calendar december = Calendar.getInstance();
		december.set(2024, Calendar.DECEMBER, 1);
		((AlkCalendarView) grid).setCalendar(december);
		// drawn before the looper hands the "updateMain" broadcast over
		assertTrue(Screen.drawnTexts(grid).contains("31"));
	}

	@Test
	public void dragPastAFifthSlidesMonthsAndShortDragSpringsBack() {
		Calendar cal = Calendar.getInstance();
		// A drag up by half the grid's height moves on one month, and both title and lunar line
		// follow; the two drags down then go back two months.
		Screen.drag(activity, grid, -grid.getHeight() / 2);
		cal.add(Calendar.MONTH, 1);
		assertEquals(yyyyMM(cal), title.getText().toString());
		assertEquals(lunarLine(cal), lunar.getText().toString());
		Screen.drag(activity, grid, grid.getHeight() / 2);
		Screen.drag(activity, grid, grid.getHeight() / 2);
		cal.add(Calendar.MONTH, -2);
		assertEquals(yyyyMM(cal), title.getText().toString());
		assertEquals(lunarLine(cal), lunar.getText().toString());

		String before = lunar.getText().toString();
		// A drag 10 pixels short of a fifth of the height must change neither the title nor the
		// lunar line.
		Screen.drag(activity, grid, -grid.getHeight() / 5 + 10);
		assertEquals(yyyyMM(cal), title.getText().toString());
		assertEquals(before, lunar.getText().toString());
	}

	@Test
	public void tapSelectsADayAndASecondTapOpensItsDetails() {
		showMonth(2024, 9);
		// 1 September 2024 is a Sunday: row 1, column 2 is the 10th
		tapCell(2, 1);
		// The first tap only selects: the lunar line shows the 10th, and the pager stays on the
		// grid.
		assertEquals("农历甲辰年八月初八", lunar.getText().toString());
		assertEquals(0, pager.getCurrentItem());
		// A second tap on the selected cell switches to page 1, whose title adds the day and whose
		// lunar line is hidden.
		tapCell(2, 1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2024-09-10", title.getText().toString());
		assertEquals(View.GONE, lunar.getVisibility());
		List<String> details = Screen.drawnTexts(pager.findViewById(R.id.details_view));
		assertTrue(details.contains("农历八月初八"));
		assertTrue(details.contains("10"));
	}

	@Test
	public void tapOutsideTheMonthSelectsNothing() {
		showMonth(2024, 9);
		String before = lunar.getText().toString();
		// September 2024 ends on a Monday in row 5; column 6 of row 5 is no day of it
		tapCell(6, 5);
		// A second tap as well, so neither a selection nor the details page may follow from a cell
		// that holds no day.
		tapCell(6, 5);
		assertEquals(before, lunar.getText().toString());
		assertEquals(0, pager.getCurrentItem());
	}

	private void openDetailsOfToday() {
		Screen.openDetailsOfToday(activity);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void detailsPageShowsTheDayAndDragsStepDays() {
		openDetailsOfToday();
		Calendar day = Calendar.getInstance();
		View details = pager.findViewById(R.id.details_view);
		List<String> texts = Screen.drawnTexts(details);
		Lunar l = Solar.fromYmd(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)).getLunar();
		// The details page draws the title, the lunar month and day, then the weekday as its first
		// three texts; 日一二三四五六 is indexed by DAY_OF_WEEK - 1, so Sunday gives 星期日.
		assertEquals(yyyyMM(day), texts.get(0));
		assertEquals("农历" + l.getMonthInChinese() + "月" + l.getDayInChinese(), texts.get(1));
		assertEquals("星期" + "日一二三四五六".charAt(day.get(Calendar.DAY_OF_WEEK) - 1), texts.get(2));
		assertTrue(texts.contains(String.valueOf(day.get(Calendar.DAY_OF_MONTH))));
		assertTrue(texts.contains(l.getYearInGanZhi() + "年 【" + l.getYearShengXiao() + "】 " + l.getMonthInGanZhi() + "月 " + l.getDayInGanZhi() + "日"));
		assertTrue(texts.contains("本年共" + day.getActualMaximum(Calendar.DAY_OF_YEAR) + "天,今天是第" + day.get(Calendar.DAY_OF_YEAR) + "天"));

		// On the details page a drag steps one day, not one month, and the title gains the day,
		// such as 2024-09-11.
		Screen.drag(activity, details, -details.getHeight() / 2);
		day.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(String.format("%s-%02d", yyyyMM(day), day.get(Calendar.DAY_OF_MONTH)), title.getText().toString());
		Screen.drag(activity, details, details.getHeight() / 2);
		Screen.drag(activity, details, details.getHeight() / 2);
		day.add(Calendar.DAY_OF_MONTH, -2);
		assertEquals(String.format("%s-%02d", yyyyMM(day), day.get(Calendar.DAY_OF_MONTH)), title.getText().toString());
	}

	private String weekBarFirst() {
		// First label of the week bar: 日 with Sunday first, 一 with Monday first.
		return Screen.drawnTexts(grid.getRootView().findViewById(R.id.alk_weekbar)).get(0);
	}

	@Test
	public void weekStartChoiceRedrawsIsSavedAndHoldsAtTheNextStart() {
		showMonth(2024, 9);
		assertEquals("日", weekBarFirst());
		assertEquals(0, firstColumn());
		View popup = activity.findViewById(R.id.popup_view);
		// Choosing Monday first in the popup redraws at once: the bar starts with 一, and 1
		// September 2024, a Sunday, moves to column 6.
		Screen.tap(activity, activity.findViewById(R.id.mode_btn));
		assertEquals(View.VISIBLE, popup.getVisibility());
		Screen.frames(activity, 2);
		Screen.tap(activity, popup.findViewById(R.id.mon_first));
		assertEquals(View.GONE, popup.getVisibility());
		assertEquals("一", weekBarFirst());
		assertEquals(6, firstColumn());
		assertEquals(1, activity.getSharedPreferences("style", Context.MODE_PRIVATE).getInt("weekStyle", 0));

		// A new activity must read the saved choice back: the bar, the highlighted menu entry and
		// the tap positions all follow Monday first.
		start();
		assertEquals("一", weekBarFirst());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.popup_view).findViewById(R.id.mon_first_h).getVisibility());
		showMonth(2024, 9);
		// Monday first: row 1, column 2 is Wednesday the 4th
		tapCell(2, 1);
		assertEquals("农历甲辰年八月初二", lunar.getText().toString());
	}

	@Test
	public void pressOutsideThePopupClosesIt() {
		View popup = activity.findViewById(R.id.popup_view);
		Screen.tap(activity, activity.findViewById(R.id.mode_btn));
		Screen.frames(activity, 2);
		assertEquals(View.VISIBLE, popup.getVisibility());
		// A tap near the grid's bottom-left corner lies outside the popup and must close it.
		Screen.tap(activity, grid, 5, grid.getHeight() - 5);
		assertEquals(View.GONE, popup.getVisibility());
	}

	@Test
	public void todayButtonBringsGridAndTitleBack() {
		TextView todayButton = activity.findViewById(R.id.back_today);
		Screen.drag(activity, grid, -grid.getHeight() / 2);
		Screen.drag(activity, grid, -grid.getHeight() / 2);
		assertNotEquals(yyyyMM(Calendar.getInstance()), title.getText().toString());
		// Away from today's month the button shows the back-to-today selector; after the tap it
		// shows the today image, and the grid draws exactly as many distinct day numbers as this
		// month has.
		assertEquals(R.drawable.alk_back_today_selector, shadowOf(todayButton.getBackground()).getCreatedFromResId());
		Screen.tap(activity, todayButton);
		Screen.frames(activity, 2);
		assertEquals(yyyyMM(Calendar.getInstance()), title.getText().toString());
		assertEquals(R.drawable.alk_today_h, shadowOf(todayButton.getBackground()).getCreatedFromResId());
		assertEquals(lunarLine(Calendar.getInstance()), lunar.getText().toString());
		List<String> texts = Screen.drawnTexts(grid);
		assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), count(texts));
	}

	/**
	 * Counts distinct all-digit texts, so lunar and festival lines are left out, and a number
	 * drawn twice counts once.
	 */
	private static int count(List<String> texts) {
		List<String> days = new ArrayList<String>();
		for (String t : texts) {
			if (t.matches("\\d+") && !days.contains(t)) {
				days.add(t);
			}
		}
		return days.size();
	}

	private void back() {
		// Sends Back straight to onKeyDown, then lets one frame pass before the state is read.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screen.frames(activity, 1);
	}

	@Test
	public void backStepsOutOneLevelAtATime() {
		openDetailsOfToday();
		// Back steps out one level per press: details page to grid, then the open popup is closed,
		// and only the third press finishes the activity with the left-slide transitions.
		back();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(yyyyMM(Calendar.getInstance()), title.getText().toString());
		assertEquals(View.VISIBLE, lunar.getVisibility());
		Screen.tap(activity, activity.findViewById(R.id.mode_btn));
		back();
		assertEquals(View.GONE, activity.findViewById(R.id.popup_view).getVisibility());
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.activity_open_enter_left_slide, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.activity_open_exit_left_slide, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
	}
}
