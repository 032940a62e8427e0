package com.galrelor.chengyuyipinguan;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Notice shown by ConverActivity when the balance is short of the chosen withdrawal amount.
 */
public class ShowTagDialog extends Dialog {

    public ShowTagDialog(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_showtag, null);
        setContentView(contentView);
        // A transparent window background lets the layout's own shape show without the dialog
        // frame. The OK button only dismisses.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        contentView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
