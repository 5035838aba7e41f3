package tallaLio.easyNote.calendar;

import com.nlf.calendar.Fu;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.Solar;
import com.nlf.calendar.util.LunarUtil;
import com.nlf.calendar.util.SolarUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Festivals, solar terms, fu and jiu periods of the date given to set(), and the ganzhi of the
 * Calendar given to set() as it stands when asked. One shared instance: set() refills the same
 * maps, and recomputes the year-wide ones only when the year changes or after clearAll(), so
 * iterators over them stay valid while the year stays.
 */
public class AlkHoliday {
	private static AlkHoliday sInstance;

	/** Solar festivals, keyed (1-based month) * 1000 + day. */
	public final Map<Integer, String> FtvList = new HashMap<Integer, String>();
	/** Lunar festivals of the set date's lunar year, keyed lunar month * 1000 + lunar day. */
	public final Map<Integer, String> LFtvList = new HashMap<Integer, String>();
	/** The 24 solar terms of the set year, keyed year * 10000 + (0-based month) * 100 + day. */
	public final Map<Integer, String> JIEQI = new HashMap<Integer, String>();
	/**
	 * Starts of the set year's three fu, then of the nine jiu from the winter solstice of the year
	 * before, then of those from the set year's own, keyed as JIEQI.
	 */
	public final Map<Integer, String> JIUFU = new LinkedHashMap<Integer, String>();

	public String solarFestival = "";
	public String lunarFestival = "";
	public String shengxiao = "";

	private Calendar mCal;
	private int mYear;
	private int mLunarYear;

	public static synchronized AlkHoliday getInstance() {
		if (sInstance == null) {
			sInstance = new AlkHoliday();
		}
		return sInstance;
	}

	public void clearAll() {
		FtvList.clear();
		LFtvList.clear();
		JIEQI.clear();
		JIUFU.clear();
		solarFestival = "";
		lunarFestival = "";
		shengxiao = "";
		mYear = 0;
		mLunarYear = 0;
	}

	public void set(Calendar cal) {
		mCal = cal;
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		Lunar lunarDate = lunarNow();
		if (year != mYear) {
			loadYear(year);
			mYear = year;
		}
		if (lunarDate.getYear() != mLunarYear) {
			loadLunarYear(lunarDate.getYear());
			mLunarYear = lunarDate.getYear();
		}
		String solar = FtvList.get(month * 1000 + day);
		String lunar = lunarDate.getMonth() > 0 ? LFtvList.get(lunarDate.getMonth() * 1000 + lunarDate.getDay()) : null;
		solarFestival = solar == null ? "" : solar;
		lunarFestival = lunar == null ? "" : lunar;
		shengxiao = lunarDate.getYearShengXiao();
	}

	public String calculateGanZhiNian() {
		return lunarNow().getYearInGanZhi();
	}

	public String calculateGanZhiYue() {
		return lunarNow().getMonthInGanZhi();
	}

	public String calculateGanZhiRi() {
		return lunarNow().getDayInGanZhi();
	}

	/** The lunar date of the Calendar given to set(), as it stands now. */
	private Lunar lunarNow() {
		return Solar.fromYmd(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH) + 1, mCal.get(Calendar.DAY_OF_MONTH)).getLunar();
	}

	/** Month and day of a festival table's "m-d" key. */
	private static int[] monthDay(String key) {
		String[] parts = key.split("-");
		return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) };
	}

	private static int key(Solar solar) {
		return solar.getYear() * 10000 + (solar.getMonth() - 1) * 100 + solar.getDay();
	}

	private void loadYear(int year) {
		FtvList.clear();
		for (String key : SolarUtil.FESTIVAL.keySet()) {
			int[] md = monthDay(key);
			FtvList.put(md[0] * 1000 + md[1], Solar.fromYmd(year, md[0], md[1]).getFestivals().get(0));
		}

		// The lunar year that holds the middle of this year lists all of its 24 terms; the terms
		// that lie outside that lunar year are named by the day they fall on.
		JIEQI.clear();
		Solar lastDongZhi = null;
		Solar dongZhi = null;
		Solar xiaZhi = null;
		for (Map.Entry<String, Solar> term : Solar.fromYmd(year, 7, 1).getLunar().getJieQiTable().entrySet()) {
			Solar solar = term.getValue();
			String name = term.getKey().matches("[A-Z_]+") ? solar.getLunar().getJieQi() : term.getKey();
			if (solar.getYear() == year) {
				JIEQI.put(key(solar), name);
				if ("冬至".equals(name)) {
					dongZhi = solar;
				} else if ("夏至".equals(name)) {
					xiaZhi = solar;
				}
			} else if (solar.getYear() == year - 1 && "冬至".equals(name)) {
				lastDongZhi = solar;
			}
		}

		JIUFU.clear();
		// 初伏 starts at the earliest on the 21st day from 夏至, 末伏 at the latest 56 days after it.
		for (int i = 20; i <= 60; i++) {
			Solar solar = xiaZhi.next(i);
			Fu fu = solar.getLunar().getFu();
			if (fu != null && fu.getIndex() == 1) {
				JIUFU.put(key(solar), fu.getName());
			}
		}
		for (Solar start : new Solar[] { lastDongZhi, dongZhi }) {
			for (int i = 0; i < 9; i++) {
				Solar solar = start.next(9 * i);
				JIUFU.put(key(solar), solar.getLunar().getShuJiu().getName());
			}
		}
	}

	private void loadLunarYear(int lunarYear) {
		LFtvList.clear();
		for (String key : LunarUtil.FESTIVAL.keySet()) {
			int[] md = monthDay(key);
			LFtvList.put(md[0] * 1000 + md[1], Lunar.fromYmd(lunarYear, md[0], md[1]).getFestivals().get(0));
		}
		// 除夕 is the last day of the twelfth month, the 29th or the 30th.
		int last = LunarMonth.fromYm(lunarYear, 12).getDayCount();
		LFtvList.put(12000 + last, Lunar.fromYmd(lunarYear, 12, last).getFestivals().get(0));
	}
}
