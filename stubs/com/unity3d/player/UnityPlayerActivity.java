// Stand-in for Unity's UnityPlayerActivity (the engine is not rebuilt here). Like the engine's, it
// hands the intent's "unity" extra to updateUnityCommandLineArguments in onCreate and keeps the
// result there; it starts no player.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);
    }

    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }
}
