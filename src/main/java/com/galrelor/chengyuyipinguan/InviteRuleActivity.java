package com.galrelor.chengyuyipinguan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/** The invite rules: a text screen opened by InviteShare's rules button. */
public class InviteRuleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_rule);
        findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
