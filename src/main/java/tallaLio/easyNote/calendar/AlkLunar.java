package tallaLio.easyNote.calendar;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.Calendar;

/**
 * The lunar date of one day of the Gregorian calendar.
 */
public class AlkLunar {
	/** Month names, indexed by lunar month - 1. */
	public static final String[] chineseNumberPrint = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };

	/** Lunar month 1 to 12; a leap month keeps the number of the month it follows. */
	public int month;
	/** Lunar day 1 to 30. */
	public int day;

	private final Lunar mLunar;

	public AlkLunar(Calendar cal) {
		mLunar = Solar.fromYmd(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)).getLunar();
		month = Math.abs(mLunar.getMonth());
		day = mLunar.getDay();
	}

	public String getLeap() {
		return mLunar.getMonth() < 0 ? "闰" : "";
	}

	/** The day's name, 初一 to 三十. */
	@Override
	public String toString() {
		return mLunar.getDayInChinese();
	}

	/** Month and day, such as 闰二月初一. */
	public String toString3() {
		return getLeap() + chineseNumberPrint[month - 1] + "月" + mLunar.getDayInChinese();
	}

	/** Month and day, as the title line shows them after the year. */
	public String toString5() {
		return toString3();
	}
}
