package com.galrelor.chengyuyipinguan;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's "关于" (about) screen: the app name and its user agreement (用户协议).
 */
public class YhxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No logic here; the content comes entirely from activity_yhxy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yhxy);
    }
}
