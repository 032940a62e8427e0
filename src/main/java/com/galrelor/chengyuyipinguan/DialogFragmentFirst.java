/*
 * A plain Dialog built entirely in its constructor from the dialog_first layout, with a
 * transparent window that an outside touch does not close. The back key only dismisses it. The
 * close text first calls the CloseActivityListener and then dismisses, so that listener must be
 * set before the close text is tapped.
 */
package com.galrelor.chengyuyipinguan;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class DialogFragmentFirst extends Dialog {
    private TextView tv_close;
    private Activity activity;
    public interface CloseActivityListener{
         void CloseActivityListener();
    }

    private CloseActivityListener mCloseActivityListener;

    public DialogFragmentFirst(Activity context) {
        super(context);
        this.activity = context;
        final View contentView = LayoutInflater.from(this.activity).inflate(R.layout.dialog_first, null);
        setContentView(contentView);
        // Consumes back on ACTION_DOWN and dismisses without notifying the listener.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    DialogFragmentFirst.this.dismiss();
                    return true;
                } else {
                    return false;
                }

            }
        });


        // With outside touches ignored, the back key and the close text are the only ways to close
        // the dialog.
        setCanceledOnTouchOutside(false);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tv_close = (TextView) contentView.findViewById(R.id.tv_close);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCloseActivityListener.CloseActivityListener();
                    DialogFragmentFirst.this.dismiss();
            }
        });
    }
    public void setCloseActivityListener(CloseActivityListener mCloseActivityListener) {
        this.mCloseActivityListener = mCloseActivityListener;
    }
    @Override
    public void onStart() {
        super.onStart();
    }
}
