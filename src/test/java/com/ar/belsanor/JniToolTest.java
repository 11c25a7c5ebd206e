package com.ar.belsanor;

import static org.junit.Assert.assertEquals;

import com.melrovia.ar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** JniTool's calls, made with the launched activity as the scripts call them. */
@RunWith(RobolectricTestRunner.class)
public class JniToolTest {

	@Test
	public void getResIdAnswersTheConstantsOfRAndZeroForAnUnknownName() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(R.string.app_name, JniTool.getResId(activity, "app_name", "string"));
		assertEquals(R.drawable.app_icon, JniTool.getResId(activity, "app_icon", "drawable"));
		assertEquals(R.style.UnityThemeSelector, JniTool.getResId(activity, "UnityThemeSelector", "style"));
		// A name that exists only under another type still answers 0, so the lookup depends on the
		// type as well as the name.
		assertEquals(0, JniTool.getResId(activity, "app_name", "drawable"));
		assertEquals(0, JniTool.getResId(activity, "no_such_name", "string"));
	}

	@Test
	public void sendUnityMsgHandsTheThreeStringsToUnity() {
		JniTool.sendUnityMsg("GameRoot", "OnShared", "ok");
		assertEquals("UnitySendMessage GameRoot OnShared ok", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
	}
}
