// Stand-in for Unity's UnityPlayerActivity, the activity that hosts the game on a phone.
// Unity's engine is not rebuilt here: this is a plain Activity so that MainActivity runs under Robolectric.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
