package com.example.myapplication;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * The game's screen. The game opens ads on it through VivoAdManager.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty FrameLayout as the content view; ad views are added to the activity's content
        // root.
        setContentView(new FrameLayout(this));
    }
}
