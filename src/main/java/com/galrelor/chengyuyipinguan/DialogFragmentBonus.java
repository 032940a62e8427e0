/*
 * Shows a dialog that cannot be cancelled, with a money amount followed by 元. It is built through
 * newInstance, so the amount travels in the fragment arguments. The back key and both close views
 * first call the optional CloseActivityListener, then dismiss the dialog. onStart sizes the window
 * to 85% of the screen width.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class DialogFragmentBonus extends DialogFragment {
    private TextView tv_bonus,tv_close;
    private ImageView iv_close;
    private String money;

    /**
     * Callback that runs just before the dialog dismisses itself from any of its three close
     * paths.
     */
    public interface CloseActivityListener{
         void CloseActivityListener();
    }

    /**
     * Keeping the amount in the arguments Bundle lets onCreate read it again when the system
     * recreates the fragment.
     */
    public static DialogFragmentBonus newInstance(String money) {
        DialogFragmentBonus dialog = new DialogFragmentBonus();
        Bundle bundle = new Bundle();
        bundle.putString("money",money);
        dialog.setArguments(bundle);
        return dialog;
    }

    private CloseActivityListener mCloseActivityListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops back presses and outside taps from cancelling the dialog, so the key listener
        // below handles back.
        setCancelable(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments money stays null; newInstance always sets them.
            money = bundle.getString("money");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN runs the listener once per press rather than on both
                // the down and the up event.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mCloseActivityListener != null) {
                        mCloseActivityListener.CloseActivityListener();
                    }
                    DialogFragmentBonus.this.dismiss();
                    return true;
                } else {
                    return false;
                }

            }
        });

        // Removes the title bar and clears the window background, so only the inflated layout's
        // own shapes show.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_bonus,container);
        tv_bonus = (TextView) view.findViewById(R.id.tv_bonus);
        tv_close = (TextView) view.findViewById(R.id.tv_close);
        iv_close = (ImageView) view.findViewById(R.id.iv_close);
        tv_bonus.setText(money+"元");
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCloseActivityListener != null) {
                    mCloseActivityListener.CloseActivityListener();
                }
                    DialogFragmentBonus.this.dismiss();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCloseActivityListener != null) {
                    mCloseActivityListener.CloseActivityListener();
                }
                DialogFragmentBonus.this.dismiss();
            }
        });
        return view;
    }

    //复制微信号
    public void onClickCopy(String wx) {
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(wx);
        Toast.makeText(getContext(), "已复制微信号", Toast.LENGTH_SHORT).show();
    }

    /**
     * May stay null; every close path checks for null before calling it.
     */
    public void setCloseActivityListener(CloseActivityListener mCloseActivityListener) {
        this.mCloseActivityListener = mCloseActivityListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics windowMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(windowMetrics);
            Window window = dialog.getWindow();
            // Width is 85% of the screen pixels, truncated, so 1080 gives 918; the height wraps
            // the content.
            window.setLayout((int) (windowMetrics.widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
