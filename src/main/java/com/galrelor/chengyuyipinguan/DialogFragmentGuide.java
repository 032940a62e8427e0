/*
 * Shows a borderless, untitled dialog that asks the user to accept terms before going on.
 * onCreateView wires its four text links. Two of them open the privacy and agreement screens while
 * the dialog stays up. Disagree finishes the host activity, and agree stores ISFIRST as false
 * through SPUtil and then dismisses. onStart then sizes the window to 85% of the screen width.
 */
package com.galrelor.chengyuyipinguan;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

public class DialogFragmentGuide extends DialogFragment {
    private TextView  tv_privacy,tv_deal,tv_unagree,tv_agree;

    public DialogFragmentGuide() {
    }

    public static DialogFragmentGuide newInstance() {
        return new DialogFragmentGuide();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back on key down dismisses the dialog directly, and returning true consumes the event so
        // the default back handling doesn't also run; the matching key-up and all other keys fall
        // through with false.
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
        // The no-title window feature has to be requested before the view is returned and
        // attached.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout's own shape show without the
        // dialog's default frame around it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_guide, container);
        tv_privacy=(TextView)view.findViewById(R.id.tv_privacy);
        tv_deal=(TextView)view.findViewById(R.id.tv_deal);
        tv_unagree=(TextView)view.findViewById(R.id.tv_unagree);
        tv_agree=(TextView)view.findViewById(R.id.tv_agree);

        tv_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting these screens leaves the dialog open underneath, so the user comes back
                // to the same choice.
                startActivity(new Intent(getActivity(), PrivacyStatementActivity.class));
            }
        });

        tv_deal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UserDealActivity.class));
            }
        });

        tv_unagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the host activity takes this dialog down with it; ISFIRST is left as
                // it was.
                getActivity().finish();
            }
        });

        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only path in this dialog that changes ISFIRST; the flag is written
                // while getActivity() still returns the host, before dismiss().
                SPUtil.put(getActivity(),"ISFIRST",false);
                dismiss();
            }
        });

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();

        Dialog d = getDialog();
        if (null != d) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width is 85% of the display width, truncated to int, so a 1080-pixel-wide display
            // gives 918 pixels; height follows the content. The null check covers a fragment that
            // has no dialog.
            d.getWindow().setLayout((int) (dm.widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
