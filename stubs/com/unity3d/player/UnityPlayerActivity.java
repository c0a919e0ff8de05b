// Stand-in for the Unity engine's activity (Unity is not served): a plain Activity that makes
// itself the current activity, as the engine does, so the shell's code runs without the engine.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Unlike Unity's activity, it creates no player view and forwards no lifecycle or input events to
 * an engine.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
