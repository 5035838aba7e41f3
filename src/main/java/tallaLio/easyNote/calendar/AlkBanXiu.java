package tallaLio.easyNote.calendar;

/**
 * A working day (BAN) or a day off (XIU) moved by the holiday rules. Months are 1-based. Two
 * entries are equal when their dates are, whatever their types, so a list finds the entry of a
 * date with indexOf.
 */
public class AlkBanXiu {
	public static final int BAN = 1;
	public static final int XIU = 2;

	public int type;
	private int year;
	private int month;
	private int day;

	public AlkBanXiu() {
	}

	public AlkBanXiu(int type, int year, int month, int day) {
		this.type = type;
		setDate(year, month, day);
	}

	public void setDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AlkBanXiu)) {
			return false;
		}
		AlkBanXiu other = (AlkBanXiu) o;
		return year == other.year && month == other.month && day == other.day;
	}

	@Override
	public int hashCode() {
		return (year * 100 + month) * 100 + day;
	}
}
