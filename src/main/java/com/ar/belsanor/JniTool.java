/*
 * Gives other code a lookup of resource IDs by name in this app's package, and passes messages to
 * Unity objects through UnityPlayer.
 */
package com.ar.belsanor;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class JniTool {
	public static int getResId(Context context,String name,String type){
        return context.getResources().getIdentifier(name,type, context.getPackageName());
	}
	
	public static void sendUnityMsg(String receiver,String func,String parameter)
	{
		UnityPlayer.UnitySendMessage(receiver, func, parameter);
	}
}
