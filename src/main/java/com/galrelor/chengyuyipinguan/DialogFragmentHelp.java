/*
 * Shows a non-cancelable dialog that displays a money amount passed in at creation, and closes it
 * on its close link or the back key. newInstance stores the amount in the arguments bundle,
 * onCreate reads it back into a field, and onCreateView formats it into the label, so the amount
 * survives the system recreating the fragment. onStart sizes the window to 85% of the screen
 * width, and a helper copies a given string to the clipboard with a toast.
 */
package com.galrelor.chengyuyipinguan;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

public class DialogFragmentHelp extends DialogFragment {

    /**
     * Key under which newInstance writes the amount and onCreate reads it; both sides must use the
     * same key.
     */
    private static final String MONEY = "money";

    private String money;
    private TextView tv_money,tv_close;

    public DialogFragmentHelp() {
    }


    /**
     * Create the dialog through this rather than the empty constructor, which sets no arguments
     * and so leaves money null.
     */
    public static DialogFragmentHelp newInstance(String c_money) {
        DialogFragmentHelp fragment = new DialogFragmentHelp();
        Bundle args = new Bundle();
        args.putString(MONEY, c_money);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops outside touches and the dialog's own back handling from cancelling it; back still
        // closes it through the key listener set in onCreateView.
        setCancelable(false);
        if (getArguments() != null) {
            money = getArguments().getString(MONEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Since the dialog is not cancelable, this listener is how back closes it: key down
        // dismisses and returns true, and other keys and key-up fall through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

                    dismiss();

                    return true;
                }
                return false;
            }
        });
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_help, container);
        tv_money=(TextView)view.findViewById(R.id.tv_money);
        tv_close=(TextView)view.findViewById(R.id.tv_close);

        // The amount is inserted as text without parsing, so "12.5" shows as ¥12.5元; with no
        // arguments, money is null and concatenation writes "null" in its place.
        tv_money.setText("¥"+money+"元");
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    /**
     * The older android.text.ClipboardManager's setText replaces the clipboard content with wx,
     * then a long toast confirms the copy.
     */
    public void onClickCopy(String wx){
        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(wx);
        Toast.makeText(getContext(),"已复制微信号",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog d = getDialog();
        if (null != d) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width is 85% of the display width, truncated, so a 720-pixel-wide display gives 612
            // pixels, with height following the content; this runs after super.onStart() so it
            // applies to the shown dialog.
            d.getWindow().setLayout((int) (dm.widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
