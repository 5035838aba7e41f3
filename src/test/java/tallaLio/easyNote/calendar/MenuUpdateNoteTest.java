/*
 * Exercises the calendar activity's options menu and its create-note button. About opens a screen
 * with the version and the update time. Check update asks a local StubServer for the published
 * version, then either starts the update activity, toasts that the app is current, or toasts a
 * network failure. Rate hands a market intent to a chooser. Each test starts from a fresh calendar
 * screen with the server running and toasts reset. Started activities are taken from the
 * Robolectric shadow queue and built by hand.
 */
package tallaLio.easyNote.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tallaLio.easyNote.calendar.services.SoftUpdateService;

import stubserver.StubServer;

/** The options menu (About, Check update, Rate), the update download and the create-note button. */
@RunWith(RobolectricTestRunner.class)
public class MenuUpdateNoteTest {
	/**
	 * This package name is both the key under which a version is published and the id in the
	 * market URI.
	 */
	private static final String PACKAGE = "tallaLio.easyNote.calendar";
	private AlkCalendarActivity calendar;

	/**
	 * startCalendar waits for the start-up yi/ji download, so the server must be up first. The
	 * toast reset afterwards keeps that download's toast out of the update assertions.
	 */
	@Before
	public void open() throws Exception {
		StubServer.start();
		calendar = Screen.startCalendar();
		ShadowToast.reset();
	}

	/**
	 * Starts the server again so that a test which stopped it does not leave it down for the next
	 * test.
	 */
	@After
	public void serverBack() throws Exception {
		StubServer.start();
	}

	/**
	 * Removes and returns the next intent the calendar started, or null when none is queued; each
	 * call consumes one intent.
	 */
	private Intent started() {
		return shadowOf(calendar).getNextStartedActivity();
	}

	@Test
	public void aboutShowsVersionAndUpdateTimeAndItsBackArrowCloses() {
		// Item ids count up from Menu.FIRST: FIRST is About, FIRST+1 is Check update (see
		// checkUpdate) and FIRST+2 is Rate.
		Menu menu = new RoboMenu(calendar);
		calendar.onPrepareOptionsMenu(menu);
		assertEquals(3, menu.size());
		assertEquals("关于", menu.findItem(Menu.FIRST).getTitle().toString());
		assertEquals("评分", menu.findItem(Menu.FIRST + 2).getTitle().toString());

		shadowOf(calendar).clickMenuItem(Menu.FIRST);
		Intent intent = started();
		assertEquals(AlkAboutActivity.class.getName(), intent.getComponent().getClassName());
		AlkAboutActivity about = Robolectric.buildActivity(AlkAboutActivity.class, intent).setup().get();
		assertEquals("软件版本: 1.0", ((TextView) about.findViewById(R.id.soft_version)).getText().toString());
		// Only the format is checked: date, two spaces, then time; the value itself is not fixed.
		assertTrue(((TextView) about.findViewById(R.id.update_time)).getText().toString().matches("更新时间: \\d{4}-\\d\\d-\\d\\d  \\d\\d:\\d\\d:\\d\\d"));
		Screen.tap(about, about.findViewById(R.id.title_back));
		assertTrue(about.isFinishing());
	}

	/**
	 * The check must show SoftUpdateService.mDialog while it runs. waitFor keeps idling the main
	 * looper until that dialog closes, and the last idle lets the posted toast or activity start
	 * take place.
	 */
	private void checkUpdate() {
		shadowOf(calendar).clickMenuItem(Menu.FIRST + 1);
		Screen.idle(50);
		assertTrue(ShadowDialog.getLatestDialog() == SoftUpdateService.mDialog);
		Screen.waitFor(() -> !SoftUpdateService.mDialog.isShowing());
		Screen.idle(50);
	}

	@Test
	public void aNewerVersionOpensTheUpdateDialogWithItsTip() {
		// The tip is published with HTML tags, and the dialog is expected to show it with the tags
		// stripped.
		StubServer.publish(PACKAGE, 2, "<b>新版本</b>：更快");
		checkUpdate();
		Intent intent = started();
		assertEquals(SoftUpdateActivity.class.getName(), intent.getComponent().getClassName());
		SoftUpdateActivity dialog = Robolectric.buildActivity(SoftUpdateActivity.class, intent).setup().get();
		assertEquals("新版本：更快", ((TextView) dialog.findViewById(R.id.soft_update_desc_id)).getText().toString());
		Screen.tap(dialog, dialog.findViewById(R.id.tv_ok_id));
		assertTrue(dialog.isFinishing());
		// OK only closes the update dialog and posts no notification, unlike the download button
		// in the next test.
		assertEquals(0, shadowOf((NotificationManager) calendar.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void theSameVersionIsUpToDate() {
		StubServer.publish(PACKAGE, 1, "同一版本");
		checkUpdate();
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(started());
	}

	@Test
	public void noServerGivesTheUpdateFailedToast() {
		StubServer.stop();
		checkUpdate();
		assertEquals("检查更新失败，请检查网络", ShadowToast.getTextOfLatestToast());
		assertNull(started());
	}

	@Test
	public void theDownloadIsWrittenUnderTheNotificationAndAForeignArchiveIsDeleted() throws Exception {
		// The download is 20,000 zero bytes, which is not a valid archive.
		File apk = File.createTempFile("foreign", ".apk");
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(new byte[20000]);
		}
		StubServer.publishApk(apk);
		StubServer.publish(PACKAGE, 2, "新版本");
		checkUpdate();
		// A one-byte file is left at the download's fixed path before the download starts, so the
		// test can watch the archive overwrite it and then be deleted.
		File target = new File(Environment.getExternalStorageDirectory(), "EasyNote/System/apks/easynote_temp.apk");
		target.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(target)) {
			out.write(1);
		}
		SoftUpdateActivity dialog = Robolectric.buildActivity(SoftUpdateActivity.class, started()).setup().get();
		Screen.idle(50);
		dialog.findViewById(R.id.main_guide_flag_id).performClick();
		assertTrue(dialog.isFinishing());

		NotificationManager manager = (NotificationManager) calendar.getSystemService(Context.NOTIFICATION_SERVICE);
		// the looper stands still until the archive, written over this leftover, is deleted; its
		// first task is then the download's start
		long end = System.nanoTime() + 20_000_000_000L;
		// The test polls with real sleeps only, without idling the looper, under the same
		// 20-second limit that Screen.waitFor uses.
		while (target.exists() && System.nanoTime() < end) {
			Thread.sleep(5);
		}
		assertFalse(target.exists());
		// Runs exactly one main-looper task, the download's start, which posts the ongoing
		// notification.
		shadowOf(Looper.getMainLooper()).runOneTask();
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("开始下载万年历", notification.tickerText.toString());
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// the deleted archive takes its notification with it
		Screen.waitFor(() -> shadowOf(manager).size() == 0);
		Screen.idle(100);
		// Checks the application's queue, so no install screen was started for the deleted archive
		// from any context.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void rateOpensAMarketChooser() {
		// Rate wraps the VIEW intent in ACTION_CHOOSER, and the wrapped intent is carried in
		// EXTRA_INTENT.
		shadowOf(calendar).clickMenuItem(Menu.FIRST + 2);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent market = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=" + PACKAGE), market.getData());
	}

	@Test
	public void createNoteWithEasyNoteSendsTheShownDay() {
		// Registers the note app's package with a launcher activity in the shadow package manager
		// so that the calendar finds it installed. askToDownload covers the path where nothing is
		// registered.
		PackageInfo easyNote = new PackageInfo();
		easyNote.packageName = "itop.mobile.xsimplenote";
		shadowOf(calendar.getPackageManager()).installPackage(easyNote);
		ComponentName main = new ComponentName("itop.mobile.xsimplenote", "itop.mobile.xsimplenote.Main");
		shadowOf(calendar.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(calendar.getPackageManager()).addIntentFilterForActivity(main, launcher);

		Screen.openDetailsOfToday(calendar);
		Screen.tap(calendar, calendar.findViewById(R.id.mode_btn));
		// The intent's action is the calendar's package name, and TIMESTR holds epoch millis of
		// the day shown. Only the year and the day of the year are compared.
		Intent note = started();
		assertEquals("tallaLio.easyNote.calendar", note.getAction());
		Calendar shown = Calendar.getInstance();
		shown.setTimeInMillis(note.getLongExtra("TIMESTR", 0));
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR), shown.get(Calendar.YEAR));
		assertEquals(today.get(Calendar.DAY_OF_YEAR), shown.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * Without the note app installed, the same button shows an EJ_AlertDialog that offers the
	 * download. The dialog is returned still showing, so the caller can press OK or Cancel.
	 */
	private Dialog askToDownload() {
		Screen.openDetailsOfToday(calendar);
		Screen.tap(calendar, calendar.findViewById(R.id.mode_btn));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof EJ_AlertDialog);
		assertTrue(dialog.isShowing());
		assertEquals("易便签", ((TextView) dialog.findViewById(R.id.alert_title_id)).getText().toString());
		assertEquals("您还没有安装易便签，是否下载？", ((TextView) dialog.findViewById(R.id.alertdlg_message_id)).getText().toString());
		return dialog;
	}

	@Test
	public void withoutEasyNoteOkOpensTheDownloadPage() {
		Dialog dialog = askToDownload();
		// OK starts a VIEW intent for the download page and dismisses the dialog.
		dialog.findViewById(R.id.ok_btn_id).performClick();
		Intent web = started();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://vendor.example/p/d!n"), web.getData());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void withoutEasyNoteCancelJustCloses() {
		Dialog dialog = askToDownload();
		dialog.findViewById(R.id.cancel_btn_id).performClick();
		assertFalse(dialog.isShowing());
		assertNull(started());
	}
}
