/*
 * Checks the calendar's lunar arithmetic against fixed dates under a zh-CN locale: lunar month and
 * day strings with leap months, solar and lunar festivals, the ganzhi of year, month and day, the
 * year's 24 solar terms, the fu and jiu periods, and the jiu-fu line of the details page. Every
 * date is built by day() at noon. Festival and term cases go through the one shared AlkHoliday
 * instance, so each set() replaces the date that the previous call left.
 */
package tallaLio.easyNote.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Lunar dates, festivals, solar terms, fu/jiu and ganzhi, as CalendarUtil and the views read them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class LunarHolidayTest {

	/**
	 * The month argument is 1-based and is turned into Calendar's 0-based month. Noon keeps the
	 * instant away from both midnights, so a small shift in time still stays on the same day.
	 */
	static Calendar day(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, day, 12, 0, 0);
		return cal;
	}

	/**
	 * getInstance() hands back the same object on every call, so a field read after a later
	 * holiday() call reflects that later date, not this one.
	 */
	private static AlkHoliday holiday(int year, int month, int day) {
		AlkHoliday h = AlkHoliday.getInstance();
		h.set(day(year, month, day));
		return h;
	}

	@Test
	public void lunarDatesIncludingLeapMonths() {
		Context context = RuntimeEnvironment.getApplication();
		// getLunar takes a Context because its output depends on the locale; SurfaceTest expects
		// an empty string from it under en-US.
		assertEquals("正月初一", CalendarUtil.getLunar(context, day(2024, 2, 10)));
		assertEquals("腊月三十", CalendarUtil.getLunar(context, day(2024, 2, 9)));
		assertEquals("腊月廿九", CalendarUtil.getLunar(context, day(2025, 1, 28)));
		assertEquals("冬月初八", CalendarUtil.getLunar(context, day(2026, 12, 16)));
		// 2023 has a leap second month: it starts on 2023-03-22, and the ordinary second month
		// starts on 2023-02-20. month is 2 in both cases, so only getLeap() tells them apart, and
		// chineseNumberPrint[month - 1] gives the same numeral for both.
		AlkLunar leap = new AlkLunar(day(2023, 3, 22));
		assertEquals("闰二月初一", leap.toString3());
		assertEquals("闰", leap.getLeap());
		assertEquals(2, leap.month);
		assertEquals("二", leap.chineseNumberPrint[leap.month - 1]);
		AlkLunar plain = new AlkLunar(day(2023, 2, 20));
		assertEquals("", plain.getLeap());
		// toString5 gives the month and the day, while toString gives the day alone.
		assertEquals("二月初一", plain.toString5());
		assertEquals("初一", plain.toString());
	}

	@Test
	public void festivalsOfTheSetDate() {
		assertEquals("春节", holiday(2024, 2, 10).lunarFestival);
		assertEquals("", holiday(2024, 2, 10).solarFestival);
		assertEquals("端午节", holiday(2024, 6, 10).lunarFestival);
		assertEquals("中秋节", holiday(2024, 9, 17).lunarFestival);
		assertEquals("国庆节", holiday(2024, 10, 1).solarFestival);
		AlkHoliday h = holiday(2024, 5, 1);
		assertEquals("劳动节", h.solarFestival);
		// The festival keys are not month*100+day: the first day of the first month is 1001, and
		// its fifteenth day is 1015.
		assertEquals("元旦节", h.FtvList.get(1001));
		assertEquals("元宵节", h.LFtvList.get(1015));
		// 除夕 is the twelfth month's last day, the 30th or the 29th
		assertEquals("除夕", holiday(2024, 2, 9).lunarFestival);
		assertEquals("", holiday(2024, 2, 8).lunarFestival);
		assertEquals("除夕", holiday(2025, 1, 28).lunarFestival);
		// 闰二月初二 is not 二月初二
		assertEquals("", holiday(2023, 3, 23).lunarFestival);
		assertEquals("龙头节", holiday(2023, 2, 21).lunarFestival);
	}

	@Test
	public void ganzhiChangesAtNewYearAndAtTheSolarTerms() {
		AlkHoliday h = holiday(2024, 2, 10);
		assertEquals(Arrays.asList("甲辰", "龙", "丙寅", "甲辰"), Arrays.asList(h.calculateGanZhiNian(), h.shengxiao, h.calculateGanZhiYue(), h.calculateGanZhiRi()));
		h = holiday(2024, 2, 9);
		assertEquals(Arrays.asList("癸卯", "兔", "丙寅"), Arrays.asList(h.calculateGanZhiNian(), h.shengxiao, h.calculateGanZhiYue()));
		// The month ganzhi changes at the solar term that falls between 02-03 and 02-09, not at
		// the lunar new year. The year ganzhi and the zodiac animal change only on 02-10.
		assertEquals("乙丑", holiday(2024, 2, 3).calculateGanZhiYue());
		// 甲子 is the first of the sixty day pairs. In December 2026 the year ganzhi is still that
		// of 2026.
		h = holiday(2026, 12, 16);
		assertEquals(Arrays.asList("丙午", "马", "甲子"), Arrays.asList(h.calculateGanZhiNian(), h.shengxiao, h.calculateGanZhiRi()));
	}

	@Test
	public void yearWideTermsAndFuJiuInTheirOrder() {
		AlkHoliday h = holiday(2024, 6, 1);
		assertEquals(24, h.JIEQI.size());
		// The keys are year*10000 + 0-based month*100 + day. For example, 2024-12-21 becomes
		// 20241121, and 2024-01-06 becomes 20240006.
		assertEquals("冬至", h.JIEQI.get(20241121));
		assertEquals("小寒", h.JIEQI.get(20240006));
		// The expected order is insertion order, not key order: the three fu entries come first
		// (20240615 is 2024-07-15), then the nine-day steps from the previous winter solstice
		// (2023-12-22, then 12-31).
		List<String> jiufu = new ArrayList<String>();
		for (Map.Entry<Integer, String> e : h.JIUFU.entrySet()) {
			jiufu.add(e.getKey() + e.getValue());
		}
		// 21 entries = 3 fu + 9 jiu from the 2023 solstice + 9 jiu from the 2024 solstice. Index
		// 12 is therefore the first entry of the 2024 run, and index 20 (2025-03-03) is its last.
		assertEquals(21, jiufu.size());
		assertEquals(Arrays.asList("20240615初伏", "20240625中伏", "20240714末伏", "20231122一九", "20231131二九"), jiufu.subList(0, 5));
		assertEquals("20241121一九", jiufu.get(12));
		assertEquals("20250203九九", jiufu.get(20));
	}

	@Test
	public void setKeepsTheMapsWhileTheYearStaysAndRefillsThemAfter() {
		// clearAll empties the maps, and set() on a date fills them for that date's year.
		AlkHoliday h = AlkHoliday.getInstance();
		h.clearAll();
		assertTrue(h.JIUFU.isEmpty());
		h.set(day(2024, 3, 1));
		Iterator<Integer> it = h.JIUFU.keySet().iterator();
		// A set() within the same year must leave JIUFU unmodified; with the usual java.util maps,
		// it.next() would otherwise throw ConcurrentModificationException.
		h.set(day(2024, 12, 31));
		it.next();
		// Moving into 2025 refills the maps. The 2024-12-21 jiu start still appears because its
		// run reaches into 2025, and 20250005 is 2025-01-05.
		h.set(day(2025, 1, 1));
		assertTrue(h.JIUFU.containsKey(20241121));
		assertEquals("小寒", h.JIEQI.get(20250005));
	}

	/**
	 * The MONTH extra is 0-based. Index 3 of the drawn texts is the jiu-fu line, in the same order
	 * that SurfaceTest asserts for the whole page.
	 */
	private static String jiuFuLineOf(int year, int month, int dayOfMonth) {
		Intent intent = new Intent().putExtra("YEAR", year).putExtra("MONTH", month - 1).putExtra("DAY", dayOfMonth);
		AlkDetailsActivity activity = Robolectric.buildActivity(AlkDetailsActivity.class, intent).setup().get();
		Screen.frames(activity, 2);
		return Screen.drawnTexts(activity.findViewById(R.id.details_view)).get(3);
	}

	@Test
	public void detailsPageCountsTheDaysOfTheJiuThatBeganTheYearBefore() {
		// Day counts run from the start of the nine-day period. 二九 starts 2024-12-30 (12-21 + 9),
		// so 2025-01-01 is its 3rd day. 三九 starts 01-08, so 01-13 is its 6th day. 中伏 starts 07-25,
		// so 07-27 is its 3rd day. A solar-term day, such as 01-05, shows the term instead.
		assertEquals("二九(第3天)", jiuFuLineOf(2025, 1, 1));
		assertEquals("三九(第6天)", jiuFuLineOf(2025, 1, 13));
		assertEquals("小寒", jiuFuLineOf(2025, 1, 5));
		assertEquals("二九(第1天)", jiuFuLineOf(2023, 12, 31));
		assertEquals("三九(第1天)", jiuFuLineOf(2024, 1, 9));
		assertEquals("中伏(第3天)", jiuFuLineOf(2024, 7, 27));
	}
}
