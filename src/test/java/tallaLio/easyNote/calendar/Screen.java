package tallaLio.easyNote.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Drives the app as a person would: touches through the activity, the clock, and what views draw. */
final class Screen {
	private Screen() {
	}

	/** Runs what the main looper has due, letting the clock pass by ms. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits for work on other threads (the network) that posts back to the main looper. */
	static void waitFor(BooleanSupplier done) {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!done.getAsBoolean()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out");
			}
			idle(50);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The window position of a point given in the view's own coordinates. */
	static float[] inWindow(View view, float x, float y) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return new float[] { location[0] + x, location[1] + y };
	}

	/** A quick tap at a point of the view. */
	static void tap(Activity activity, View view, float x, float y) {
		float[] p = inWindow(view, x, y);
		touch(activity, MotionEvent.ACTION_DOWN, p[0], p[1]);
		touch(activity, MotionEvent.ACTION_UP, p[0], p[1]);
		idle(50);
	}

	static void tap(Activity activity, View view) {
		tap(activity, view, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	/** A vertical drag by dy from the middle of the view, then the release and the slide after it. */
	static void drag(Activity activity, View view, int dy) {
		float[] p = inWindow(view, view.getWidth() / 2f, view.getHeight() / 2f);
		touch(activity, MotionEvent.ACTION_DOWN, p[0], p[1]);
		int steps = 2;
		for (int i = 1; i <= steps; i++) {
			idle(20);
			touch(activity, MotionEvent.ACTION_MOVE, p[0], p[1] + dy * i / steps);
		}
		touch(activity, MotionEvent.ACTION_UP, p[0], p[1] + dy);
		frames(activity, 20);
	}

	/** Lets n frames pass: the clock moves on and the window is drawn, as a display would. */
	static void frames(Activity activity, int n) {
		View decor = activity.getWindow().getDecorView();
		for (int i = 0; i < n; i++) {
			idle(20);
			drawnTexts(decor);
		}
		idle(20);
	}

	/** Starts the calendar screen and lets the yi/ji download that its start may make end. */
	static AlkCalendarActivity startCalendar() {
		AlkCalendarActivity activity = Robolectric.buildActivity(AlkCalendarActivity.class).setup().get();
		idle(1100);
		waitFor(() -> HttpServer.mDialog == null || !HttpServer.mDialog.isShowing());
		return activity;
	}

	/** Two quick taps on today's cell of the month grid (Sunday first) open today's details. */
	static void openDetailsOfToday(Activity activity) {
		View grid = activity.findViewById(R.id.pagerView).findViewById(R.id.main_view);
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
		for (int i = 0; i < 2; i++) {
			tap(activity, grid, grid.getWidth() * (cell % 7 + 0.5f) / 7, grid.getHeight() * (cell / 7 + 0.5f) / 6);
			frames(activity, 1);
		}
		// the pager scrolls to the details page over the next frames
		frames(activity, 30);
	}

	/** The texts that the view draws, in drawing order. */
	static List<String> drawnTexts(View view) {
		List<String> texts = new ArrayList<String>();
		for (Drawn drawn : draw(view)) {
			if (drawn.text != null) {
				texts.add(drawn.text);
			}
		}
		return texts;
	}

	/** A text or a bitmap that a view drew, where it drew it. */
	static final class Drawn {
		final String text;
		final Bitmap bitmap;
		final float x;
		final float y;

		Drawn(String text, Bitmap bitmap, float x, float y) {
			this.text = text;
			this.bitmap = bitmap;
			this.x = x;
			this.y = y;
		}
	}

	static List<Drawn> draw(View view) {
		final List<Drawn> drawn = new ArrayList<Drawn>();
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(new Drawn(text, null, x, y));
			}

			@Override
			public void drawBitmap(Bitmap bitmap, float x, float y, Paint paint) {
				drawn.add(new Drawn(null, bitmap, x, y));
			}
		};
		view.draw(canvas);
		return drawn;
	}
}
