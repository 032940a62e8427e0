package com.galrelor.chengyuyipinguan;

import android.app.Activity;
import android.os.Bundle;

/**
 * User agreement screen, opened from the first-start guide.
 */
public class UserDealActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No logic here; the agreement text comes entirely from activity_user_deal.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_deal);
    }
}
