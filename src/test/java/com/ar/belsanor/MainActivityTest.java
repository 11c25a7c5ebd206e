/*
 * Drives MainActivity's public calls on an activity launched through the package's launch intent,
 * and checks what Robolectric records: started intents, clipboard text, toasts, broadcasts, media
 * store rows, dialogs and standard output. Each test gets a fresh activity from launch(), while
 * printed(), show() and press() capture output and drive the logout dialog through the main
 * looper.
 */
package com.ar.belsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** MainActivity's calls, on the activity launched as Android launches the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Kept so a test can take the activity through pause, stop and destroy.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.melrovia.ar");
		// Fails if the manifest's launcher entry resolves to any class other than MainActivity.
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		activity = controller.get();
	}

	@Test
	public void launchSetsTheStaticReferencesAndDestroyClearsInst() {
		assertEquals("com.melrovia.ar", activity.getPackageName());
		assertSame(activity, MainActivity.inst);
		assertSame(activity, MainActivity.mContext);
		controller.pause().stop().destroy();
		assertNull(MainActivity.inst);
	}

	@Test
	public void callPhoneOpensTheDialerWithTheNumber() {
		activity.callPhone("10086");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, started.getAction());
		assertEquals(Uri.parse("tel:10086"), started.getData());
	}

	@Test
	public void copyToClipboardPutsTheText() {
		activity.CopyToClipboard("hello world");
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hello world", clip.getText().toString());
	}

	@Test
	public void saveImageToGalleryStoresThePngOrReportsNothingForAMissingFileOrARefusedInsert() throws Exception {
		activity.SaveImageToGallery(new File(folder.getRoot(), "none.png").getPath());
		// Runs work posted to the main looper so a toast or broadcast from the call would be
		// counted before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());

		File png = folder.newFile("shot.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// Writes a real 8x8 PNG so the file exists and holds PNG data.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		activity.SaveImageToGallery(png.getPath());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("保存图片成功!", ShadowToast.getTextOfLatestToast());
		String stored;
		// Reads back the DATA column; exactly one row means the save inserted once.
		try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			assertEquals(1, cursor.getCount());
			cursor.moveToFirst();
			stored = cursor.getString(0);
		}
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(0).getAction());
		assertEquals(Uri.parse("file://" + stored), sent.get(0).getData());

		// a media store that refuses the insert, as a full volume does
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return null;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		activity.SaveImageToGallery(png.getPath());
		shadowOf(Looper.getMainLooper()).idle();
		// Still 1: the success toast from the earlier save is the only one, so a refused insert
		// shows none.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void openGalleryIsStartedForAResultThatPrintsOnlyWithData() {
		activity.OpenGallery();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(11, started.requestCode);
		assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
		assertEquals(Uri.parse("content://media/internal/images/media"), started.intent.getData());

		// A result with data prints one line; trim drops its line separator.
		String printed = printed(() -> shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1"))));
		assertEquals("get tupian!", printed.trim());
		assertEquals("", printed(() -> shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)));
	}

	@Test
	public void logoutDialogButtonsCallTheirEventsAndANullEventIsAllowed() {
		// Records callbacks in order, so the final list proves positive called onConfirm and
		// negative called onCancel, each once.
		List<String> events = new ArrayList<>();
		MainActivity.LogoutDlgEvent event = new MainActivity.LogoutDlgEvent() {
			@Override
			public void onConfirm() {
				events.add("onConfirm");
			}

			@Override
			public void onCancel() {
				events.add("onCancel");
			}
		};
		AlertDialog dialog = show(event);
		assertEquals("\u786e\u8ba4\ufffd?\ufffd\ufffd\u5417\uff1f", shadowOf(dialog).getTitle().toString());
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		// A fresh dialog is shown for the negative button rather than reusing the one already
		// pressed.
		press(show(event), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(List.of("onConfirm", "onCancel"), events);

		// With a null event, pressing positive must not throw, and the dialog still closes.
		AlertDialog silent = show(null);
		press(silent, AlertDialog.BUTTON_POSITIVE);
		assertFalse(silent.isShowing());
	}

	@Test
	public void logoutAnswersZeroAndPrintXPrintsItsLine() {
		assertEquals(0, activity._logout());
		// Compares the exact line including the platform line separator, so printX must print that
		// one line and nothing else.
		assertEquals(" yujun x:12323232323232" + System.lineSeparator(), printed(MainActivity::printX));
	}

	@Test
	public void shutDownGameEndsTheProcessWithStatusZero() throws Exception {
		// Starts a child JVM with this JVM's arguments and classpath running UnityHost, so the
		// process that shutdown ends is not the one running these tests.
		List<String> command = new ArrayList<>();
		command.add(System.getProperty("java.home") + "/bin/java");
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.add("-classpath");
		command.add(System.getProperty("java.class.path"));
		command.add(UnityHost.class.getName());
		Process start = new ProcessBuilder(command).redirectErrorStream(true).start();
		// UnityHost reads one call per line: _shutDownGame, then printX, which only prints if the
		// process is still alive.
		start.getOutputStream().write("_shutDownGame\nprintX\n".getBytes(StandardCharsets.UTF_8));
		// Closing stdin gives UnityHost end of input, so a child that does not exit still finishes
		// instead of waiting for more lines.
		start.getOutputStream().close();
		// Reads all output before waiting so the child never blocks on a full pipe; this returns
		// once the child's output closes.
		String output = new String(start.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(start.waitFor(2, TimeUnit.MINUTES));
		assertEquals(output, 0, start.exitValue());
		assertTrue(output, output.contains("yujun load lib") && output.contains("yujun oncreate"));
		// No printX line means the process ended on the first command, before the second was read.
		assertFalse(output, output.contains("yujun x"));
	}

	/**
	 * Idles the main looper so the dialog posted by showLogoutDlg is showing before it is fetched.
	 */
	private AlertDialog show(MainActivity.LogoutDlgEvent event) {
		activity.showLogoutDlg(event);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * Idles after the click so the dialog's button handler and dismissal have run before the
	 * caller checks.
	 */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Swaps System.out for a UTF-8 buffer and restores it in finally, so a throwing call still
	 * leaves the console as it was.
	 */
	private static String printed(Runnable call) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
		try {
			call.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}
}
