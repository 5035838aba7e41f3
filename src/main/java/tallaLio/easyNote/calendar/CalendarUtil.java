/*
 * Formats parts of a Calendar date as display strings: the weekday name, the month and day, and a
 * lunar date. The month and day unit strings and the lunar text are used only when the locale's
 * country is CN or TW.
 */
package tallaLio.easyNote.calendar;

import android.content.Context;

import java.util.Calendar;

public class CalendarUtil {
		
	public static String getWeekDay(Context context, Calendar cal){
		String weekDay = "";
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			weekDay = context.getString(R.string.title_sun);
			break;
		case Calendar.MONDAY:
			weekDay = context.getString(R.string.title_mon);
			break;
		case Calendar.TUESDAY:
			weekDay = context.getString(R.string.title_tue);
			break;
		case Calendar.WEDNESDAY:
			weekDay = context.getString(R.string.title_wen);
			break;
		case Calendar.THURSDAY:
			weekDay = context.getString(R.string.title_thi);
			break;
		case Calendar.FRIDAY:
			weekDay = context.getString(R.string.title_fri);
			break;
		case Calendar.SATURDAY:
			weekDay = context.getString(R.string.title_sar);
			break;
		// Any DAY_OF_WEEK value outside Sunday to Saturday leaves the result as the empty string.
		default:
			break;
		}
		return weekDay;
	}
	
	public static String getMonthDay(Context context, Calendar cal){
		String month = isCnLang(context) ? context
				.getString(R.string.month) : "-";
		String day = isCnLang(context) ? context.getString(R.string.day)
				: "";
		// MONTH is zero-based, so 1 is added. March 5 gives "3-5" outside CN and TW; inside them
		// it gives 3, the month string, 5 and then the day string.
		return (cal.get(Calendar.MONTH) + 1) + month
				+ cal.get(Calendar.DATE) + day;
	}
	
	public static String getLunar(Context context, Calendar cal){
		String lunar = "";
		if (isCnLang(context))
			lunar = new AlkLunar(cal).toString3();
		return lunar;
	}
	
	private static boolean isCnLang(Context context) {
		return context.getResources().getConfiguration().locale
				.getCountry().equals("CN")
				|| context.getResources().getConfiguration().locale
						.getCountry().equals("TW");
	}
}
