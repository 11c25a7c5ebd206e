package com.ar.belsanor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The start: does what Unity's C# scripts do on a phone, with Robolectric standing in for the phone.
 * It launches MainActivity as Android launches the launcher activity, then reads standard input, one
 * call a line: a method's name, then its string arguments separated by spaces, the last taking the
 * rest of the line. "tap positive|negative" presses a button of the showing dialog, "pick URI"
 * returns RESULT_OK with that URI to the activity last started for a result.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	public static void main(String[] args) {
		if (args.length > 0 && args[0].equals("--release-stdin")) {
			// run inside Maven before exec:exec (see the pom): the start then reads standard input alone
			System.setIn(new ByteArrayInputStream(new byte[0]));
			return;
		}
		Result result = new JUnitCore().run(UnityHost.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private MainActivity activity;
	private IntentForResult lastForResult;
	private int toasts;
	private AlertDialog dialog;
	private int broadcasts;
	private CharSequence clip;

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		report();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			String[] words = line.trim().split(" ", 2);
			String rest = words.length > 1 ? words[1] : "";
			if (words[0].isEmpty()) {
				continue;
			} else if (words[0].equals("tap")) {
				tap(rest);
			} else if (words[0].equals("pick")) {
				pick(rest);
			} else {
				call(words[0], rest);
			}
			report();
		}
	}

	private void call(String name, String rest) throws IllegalAccessException {
		Method method = find(MainActivity.class, name);
		if (method == null) {
			method = find(JniTool.class, name);
		}
		if (method == null) {
			System.out.println("no method " + name + " in MainActivity or JniTool");
			return;
		}
		Class<?>[] types = method.getParameterTypes();
		int strings = 0;
		for (Class<?> type : types) {
			if (type == String.class) {
				strings++;
			}
		}
		String[] words = rest.isEmpty() ? new String[0] : rest.split(" ", Math.max(strings, 1));
		Object[] values = new Object[types.length];
		for (int i = 0, word = 0; i < types.length; i++) {
			if (types[i] == Context.class) {
				values[i] = activity;
			} else if (types[i] == MainActivity.LogoutDlgEvent.class) {
				values[i] = new MainActivity.LogoutDlgEvent() {
					@Override
					public void onConfirm() {
						System.out.println("onConfirm");
					}

					@Override
					public void onCancel() {
						System.out.println("onCancel");
					}
				};
			} else {
				values[i] = word < words.length ? words[word++] : "";
			}
		}
		try {
			Object returned = method.invoke(activity, values);
			if (method.getReturnType() != void.class) {
				System.out.println("returned " + returned);
			}
		} catch (InvocationTargetException e) {
			System.out.println(name + " threw " + e.getCause());
		}
	}

	/** The public method of that name whose parameters are all strings, a Context or a LogoutDlgEvent. */
	private static Method find(Class<?> owner, String name) {
		for (Method method : owner.getMethods()) {
			boolean callable = method.getName().equals(name);
			for (Class<?> type : method.getParameterTypes()) {
				callable &= type == String.class || type == Context.class || type == MainActivity.LogoutDlgEvent.class;
			}
			if (callable) {
				return method;
			}
		}
		return null;
	}

	private void tap(String which) {
		if (dialog == null || !dialog.isShowing()) {
			System.out.println("no dialog is showing");
			return;
		}
		dialog.getButton(which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private void pick(String uri) {
		if (lastForResult == null) {
			System.out.println("no activity was started for a result");
			return;
		}
		shadowOf(activity).receiveResult(lastForResult.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
	}

	/** Runs the main looper, then prints what the last line left on the device. */
	private void report() {
		shadowOf(Looper.getMainLooper()).idle();
		for (IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
			System.out.println("started " + started.intent.getAction() + " " + started.intent.getData()
					+ " requestCode " + started.requestCode);
			if (started.requestCode >= 0) {
				lastForResult = started;
			}
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		}
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		if (latest != null && latest != dialog) {
			dialog = latest;
			System.out.println("dialog " + shadowOf(dialog).getTitle() + " ["
					+ dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
					+ dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
		}
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		for (; broadcasts < sent.size(); broadcasts++) {
			System.out.println("broadcast " + sent.get(broadcasts).getAction() + " " + sent.get(broadcasts).getData());
		}
		CharSequence text = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText();
		if (text != null && !text.equals(clip)) {
			clip = text;
			System.out.println("clipboard " + text);
		}
	}
}
