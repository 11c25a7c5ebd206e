package com.ar.belsanor;

import android.content.Context;
import android.content.res.Resources;

import com.unity3d.player.UnityPlayer;

public class JniTool {
	public static int getResId(Context context,String name,String type){
        Resources mRes = context.getResources();
        // Searches this app's own package; yields 0 when no resource has that name and type.
        int iTitleID = mRes.getIdentifier(name,type, context.getPackageName());
        return iTitleID;
	}
	
	public static void sendUnityMsg(String receive,String func,String parameter)
	{
		UnityPlayer.UnitySendMessage(receive, func, parameter);
	}
}
