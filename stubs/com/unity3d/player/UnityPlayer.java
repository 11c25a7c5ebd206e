// Stand-in for Unity's UnityPlayer: only UnitySendMessage, which logs the message that would reach
// the game's C# scripts, so that a run shows it arriving.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String receiver, String method, String parameter) {
		Log.i("UnityPlayer", "UnitySendMessage " + receiver + " " + method + " " + parameter);
	}
}
