package tallaLio.easyNote.calendar;

/**
 * Told by the month grid and the details page when they are dragged, tapped, long pressed or moved
 * to another date. Months are zero-based, as in Calendar.
 */
public interface AlkCalendarListener {
	void onMoving(int deltaY);

	void onClick(int year, int month, int day);

	void onLongClick(int year, int month, int day);

	void onChanged(int year, int month, int day);
}
