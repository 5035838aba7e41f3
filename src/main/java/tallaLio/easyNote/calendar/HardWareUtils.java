package tallaLio.easyNote.calendar;

import android.content.Context;

/**
 * Screen size in pixels.
 */
public class HardWareUtils {
	/** The screen width that the views' font sizes were made for. */
	public static final float DEFAULT_WIDTH = 480f;

	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
