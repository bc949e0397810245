/*
 * Shows a dialog with a transparent background, a tip text and OK and Cancel buttons, and reports
 * the user's choice to the host activity. getInstance stores the tip in the arguments bundle,
 * onCreate reads it back, and onCreateDialog puts it in the layout. onAttach runs before both of
 * those and casts the host to OnNoticeBtnListener, so the button handlers have a listener to call.
 */
package com.obnonia.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obnonia.demogame.R;

/**
 * @brief: 对话框
 */

public class NoticeFragment extends DialogFragment {

    private OnNoticeBtnListener mListener;

    private Button mNoticeOK;
    private Button mNoticeCancel;
    private TextView mNoticeTips;

    private static final String NOTICE_TIPS = "param_tips";

    private String mTipsString="";

    /**
     * Passing the text through the arguments lets it be restored when the system recreates the
     * fragment.
     */
    public static NoticeFragment getInstance(Context context, String mString) {
        NoticeFragment object = new NoticeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(NOTICE_TIPS, mString);
        object.setArguments(bundle);
        return object;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // when the fragment attaches.
            mListener = (OnNoticeBtnListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + "OnDeviceSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was made by getInstance; without arguments, getArguments returns
        // null.
        mTipsString = getArguments().getString(NOTICE_TIPS);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Diglog_Transparent));

        View customLayout = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_notice, null);

        final AlertDialog dialog = builder.setView(customLayout).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); // set transparent
        // Applies the same view again on the built dialog, this time with zero spacing on every
        // side.
        dialog.setView(customLayout, 0, 0, 0, 0);   // remove padding

        mNoticeTips = (TextView) customLayout.findViewById(R.id.notice_action_tips);
        mNoticeTips.setText(mTipsString);

        mNoticeOK = (Button) customLayout.findViewById(R.id.notice_action_ok);
        mNoticeOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first and the dialog is cancelled afterwards, so the host
                // sees the choice before the dialog closes.
                mListener.onOK();
                dialog.cancel();
            }
        });

        mNoticeCancel = (Button) customLayout.findViewById(R.id.notice_action_cancel);
        mNoticeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCancel();
                dialog.cancel();
            }
        });

        return dialog;
    }

    /**
     * The OK button calls onOK and the Cancel button calls onCancel, once for each press.
     */
    public interface OnNoticeBtnListener {
        public void onOK();
        public void onCancel();
    }
}
