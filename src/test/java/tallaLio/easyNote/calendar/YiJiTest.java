/*
 * Checks the yearly yi/ji download that starting the calendar triggers, comparing the stored words
 * with the lunar library's getDayYi and getDayJi for the same dates.
 * AlkLunarYiJi.checkNeedDownload reports whether a year is still missing, and it is asserted after
 * each success, failure or interrupted screen. Outcomes are read from the latest toast, so @Before
 * resets toasts and starts the StubServer, and @After starts it again for tests that stopped it.
 */
package tallaLio.easyNote.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Yi/ji: the download of a year from the lucky-day server, the details page and the yi/ji dialog. */
@RunWith(RobolectricTestRunner.class)
public class YiJiTest {
	/**
	 * This is the current year when the test object is built; the start-up download stores this
	 * year and not the next.
	 */
	private final int year = Calendar.getInstance().get(Calendar.YEAR);

	@Before
	public void server() throws Exception {
		StubServer.start();
		ShadowToast.reset();
	}

	@After
	public void serverBack() throws Exception {
		StubServer.start();
	}

	/**
	 * Unlike Screen.startCalendar, this waits for a toast, because every download ends with a
	 * success or a failure toast. If no toast appears, waitFor fails after 20 seconds.
	 */
	private AlkCalendarActivity startCalendar() {
		AlkCalendarActivity activity = Robolectric.buildActivity(AlkCalendarActivity.class).setup().get();
		Screen.idle(1000);
		Screen.waitFor(() -> ShadowToast.getLatestToast() != null);
		return activity;
	}

	/**
	 * The words are joined with single spaces, which is the form compared with getYi, getJi and
	 * the yi_context extra.
	 */
	private static String words(List<String> words) {
		return String.join(" ", words);
	}

	@Test
	public void startDownloadsTheYearAndStoresEachDay() {
		assertTrue(AlkLunarYiJi.checkNeedDownload(org.robolectric.RuntimeEnvironment.getApplication(), year));
		AlkCalendarActivity activity = startCalendar();
		assertEquals("宜忌数据下载成功", ShadowToast.getTextOfLatestToast());
		assertFalse(AlkLunarYiJi.checkNeedDownload(activity, year));
		assertTrue(AlkLunarYiJi.checkNeedDownload(activity, year + 1));
		// One stored day is compared with the lunar library's words for the same date.
		Calendar day = LunarHolidayTest.day(year, 3, 1);
		Lunar lunar = Solar.fromYmd(year, 3, 1).getLunar();
		AlkLunarYiJi yiji = new AlkLunarYiJi(day, activity);
		assertEquals(words(lunar.getDayYi()), yiji.getYi());
		assertEquals(words(lunar.getDayJi()), yiji.getJi());
	}

	@Test
	public void serverDownGivesTheFailureToastAndStoresNothing() {
		StubServer.stop();
		AlkCalendarActivity activity = startCalendar();
		assertEquals("宜忌数据下载失败", ShadowToast.getTextOfLatestToast());
		assertTrue(AlkLunarYiJi.checkNeedDownload(activity, year));
	}

	@Test
	public void aMalformedAnswerGivesTheFailureToastAndClosesTheDialog() throws Exception {
		StubServer.stop();
		for (String answer : new String[] { "<html>busy</html>", "{\"body\": 5}" }) {
			com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", exchange -> {
				byte[] body = answer.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			});
			server.start();
			try {
				ShadowToast.reset();
				AlkCalendarActivity activity = startCalendar();
				// The answer is the assertion message, so a failure names the body that caused it.
				assertEquals(answer, "宜忌数据下载失败", ShadowToast.getTextOfLatestToast());
				// A failed parse must also close the download dialog, not leave it showing.
				assertFalse(HttpServer.mDialog.isShowing());
				assertTrue(AlkLunarYiJi.checkNeedDownload(activity, year));
			} finally {
				// stop(0) releases the port right away so that the next iteration can bind it
				// again.
				server.stop(0);
			}
		}
	}

	@Test
	public void aScreenClosedDuringTheDownloadGetsNoToastAndTheYearIsStored() {
		Context app = RuntimeEnvironment.getApplication();
		// The activity is destroyed right after setup while its download is still running. The
		// test then expects no toast, yet the year stored.
		ActivityController<AlkCalendarActivity> controller = Robolectric.buildActivity(AlkCalendarActivity.class).setup();
		controller.pause().stop().destroy();
		Screen.idle(1000);
		// The wait ends when HttpServer.mDialog is cleared or a toast appears, whichever comes
		// first.
		Screen.waitFor(() -> HttpServer.mDialog == null || ShadowToast.getLatestToast() != null);
		assertNull(ShadowToast.getLatestToast());
		assertFalse(AlkLunarYiJi.checkNeedDownload(app, year));
	}

	@Test
	public void detailsShowTheFirstWordsAndATapOpensTheWholeYiJi() {
		AlkCalendarActivity activity = startCalendar();
		Screen.openDetailsOfToday(activity);
		View details = activity.findViewById(R.id.pagerView).findViewById(R.id.details_view);
		Calendar today = Calendar.getInstance();
		Lunar lunar = Solar.fromYmd(year, today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)).getLunar();
		// Rebuilds the preview the page draws: up to five yi words, each followed by a space, cut
		// to 14 characters plus "..." at a length of 14 or more. For example, five two-character
		// words give 15 characters, which are cut to the first 14 plus "...".
		String firstYi = "";
		for (String w : lunar.getDayYi().subList(0, Math.min(5, lunar.getDayYi().size()))) {
			firstYi += w + " ";
		}
		if (firstYi.length() >= 14) {
			firstYi = firstYi.substring(0, 14) + "...";
		}
		float yiBaseline = -1;
		// Finds the baseline of the drawn preview; yiBaseline stays -1 if the preview is not
		// drawn.
		for (Screen.Drawn d : Screen.draw(details)) {
			if (firstYi.equals(d.text)) {
				yiBaseline = d.y;
			}
		}
		assertTrue(yiBaseline > 0);

		// the row starts at the text's top; this host draws text with no ascent
		Screen.tap(activity, details, details.getWidth() / 2f, yiBaseline + 1);
		Intent dialog = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlkYiJiDlgActivity.class.getName(), dialog.getComponent().getClassName());
		// The dialog intent carries the full yi words, not the shortened preview.
		assertEquals(words(lunar.getDayYi()), dialog.getStringExtra("yi_context"));

		AlkYiJiDlgActivity dlg = Robolectric.buildActivity(AlkYiJiDlgActivity.class, dialog).setup().get();
		Screen.frames(dlg, 60);
		assertEquals(words(lunar.getDayYi()), ((TextView) dlg.findViewById(R.id.alk_yi)).getText().toString());
		assertEquals(words(lunar.getDayJi()), ((TextView) dlg.findViewById(R.id.alk_ji)).getText().toString());
		View button = dlg.findViewById(R.id.btn_setting);
		assertTrue(button.isShown());
		// A tap on btn_setting is expected to finish the dialog activity after the following
		// frames.
		Screen.tap(dlg, button);
		Screen.frames(dlg, 60);
		assertTrue(dlg.isFinishing());
	}

	@Test
	public void steppingBackFromTheFirstOfALaterYearFetchesTheYearBefore() {
		startCalendar();
		ShadowToast.reset();
		// Starts the page on January 1 of year+2 while year+1 is not yet stored.
		Intent intent = new Intent().putExtra("YEAR", year + 2).putExtra("MONTH", 0).putExtra("DAY", 1);
		AlkDetailsActivity activity = Robolectric.buildActivity(AlkDetailsActivity.class, intent).setup().get();
		Screen.frames(activity, 2);
		assertTrue(AlkLunarYiJi.checkNeedDownload(activity, year + 1));
		View details = activity.findViewById(R.id.details_view);
		// Dragging down by half the height steps back to December 31 of year+1, which downloads
		// year+1 but not year+2, and that download ends with the usual toast.
		Screen.drag(activity, details, details.getHeight() / 2);
		Screen.idle(1000);
		Screen.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("宜忌数据下载成功", ShadowToast.getTextOfLatestToast());
		assertFalse(AlkLunarYiJi.checkNeedDownload(activity, year + 1));
		assertTrue(AlkLunarYiJi.checkNeedDownload(activity, year + 2));
	}
}
