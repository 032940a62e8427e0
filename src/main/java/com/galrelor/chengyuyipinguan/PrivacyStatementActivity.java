package com.galrelor.chengyuyipinguan;

import android.app.Activity;
import android.os.Bundle;

/**
 * Privacy statement screen, opened from the first-start guide.
 */
public class PrivacyStatementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows only its layout; there is no logic.
        setContentView(R.layout.activity_privacy_statement);
    }
}
