package tallaLio.easyNote.calendar;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

public class EasyFoneResurfaceUtil {

	/**
	 * A background that shows the pressed image while pressed and the normal one otherwise.
	 */
	public static StateListDrawable getSelectBg(Context context, int normal, int pressed) {
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(pressed));
		bg.addState(new int[] {}, context.getResources().getDrawable(normal));
		return bg;
	}
}
