/*
 * Builds a non-cancelable dialog that shows a bonus amount as up to three digit images beside a
 * localised caption image. Builder collects click listeners through chained setters. create
 * inflates the layout, picks the caption by the system language, and splits the bonus into
 * hundreds, tens and units. It then wires each of the two button areas only if its listener was
 * set. Neither the back key nor an outside touch closes the dialog, so closing it is left to the
 * listeners.
 */
package com.obnonia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnonia.demogame.R;

import java.util.Locale;

/**
 * @brief: 奖励 对话框
 */

public class BonusDialog extends Dialog {
    public BonusDialog(Context context) {
        super(context);
    }

    public BonusDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each setter returns this so calls can be chained; the dialog itself is built only in create.
     */
    public static class Builder {
        /**
         * Digit images indexed by digit value from 0 to 9; create reads one entry for each
         * displayed digit.
         */
        private final int[] mBonusRsid = new int[]{
                R.drawable.dialog_bonus_value0,
                R.drawable.dialog_bonus_value1,
                R.drawable.dialog_bonus_value2,
                R.drawable.dialog_bonus_value3,
                R.drawable.dialog_bonus_value4,
                R.drawable.dialog_bonus_value5,
                R.drawable.dialog_bonus_value6,
                R.drawable.dialog_bonus_value7,
                R.drawable.dialog_bonus_value8,
                R.drawable.dialog_bonus_value9,
        };
        /**
         * Context used for resource lookups, the inflater and the dialog itself.
         */
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        /**
         * Checked for null when create runs; the click handlers read this field again at click
         * time, so setting a new listener later changes what a click calls.
         */
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // getText returns a CharSequence, so this cast holds only for plain-text resources; a
            // styled resource is not a String and the cast throws.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Create the custom Dialog
         */
        public BonusDialog create(int bonus) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final BonusDialog dialog = new BonusDialog(context, R.style.Dialog);
            // Inflated without a parent, then attached to the dialog window through
            // addContentView.
            View layout = inflater.inflate(R.layout.dialog_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Three digit slots, from hundreds to units, plus the caption image.
            ImageView mBonus1 = (ImageView) layout.findViewById(R.id.id_dialog_bonus_value1);
            ImageView mBonus2 = (ImageView) layout.findViewById(R.id.id_dialog_bonus_value2);
            ImageView mBonus3 = (ImageView) layout.findViewById(R.id.id_dialog_bonus_value3);
            ImageView mBonusX = (ImageView) layout.findViewById(R.id.id_dialog_bonus_txt);

            // Checked in order, so the first matching language wins, and any language not listed
            // falls back to the English caption.
            if ( isZh() ) {
                mBonusX.setImageResource(R.drawable.dialog_bonus_txt);
            } else if ( isDe() ) {
                mBonusX.setImageResource(R.drawable.dialog_bonus_txt_de);
            } else if ( isKo() ) {
                mBonusX.setImageResource(R.drawable.dialog_bonus_txt_ko);
            } else if ( isLt() ) {
                mBonusX.setImageResource(R.drawable.dialog_bonus_txt_lt);
            } else  {
                mBonusX.setImageResource(R.drawable.dialog_bonus_txt_en);
            }
            int iBonus1L = 0;
            int iBonus2L = 0;
            int iBonus3L = 0;

            // Splits the bonus into digits; for example, 205 gives 2, 0, 5 and 47 gives 0, 4, 7.
            // The bonus must stay below 1000, because 1000 gives a hundreds value of 10, which
            // indexes past the array.
            if ( bonus > 0 ) {
                iBonus1L = bonus / 100;
                iBonus2L = (bonus - iBonus1L*100) / 10;
                // This equals bonus % 10; for 205 it is 205 - 200 - 0 = 5.
                iBonus3L = (bonus - iBonus1L*100 - iBonus2L*10);

                mBonus1.setVisibility(View.VISIBLE);
                mBonus1.setImageResource(mBonusRsid[iBonus1L]);
                mBonus2.setVisibility(View.VISIBLE);
                mBonus2.setImageResource(mBonusRsid[iBonus2L]);
                mBonus3.setVisibility(View.VISIBLE);
                mBonus3.setImageResource(mBonusRsid[iBonus3L]);

                // Only leading zeros are hidden: 47 hides the hundreds image and 8 hides both
                // hundreds and tens, while 205 keeps its middle zero.
                if ( iBonus1L == 0 ) {
                    mBonus1.setVisibility(View.GONE);
                    if ( iBonus2L == 0 ) {
                        mBonus2.setVisibility(View.GONE);
                    }
                }
            } else {
                // A zero or negative bonus shows a single 0 in the middle slot; the other two
                // slots keep whatever visibility the layout gives them.
                mBonus2.setVisibility(View.VISIBLE);
                mBonus2.setImageResource(mBonusRsid[0]);
            }

            // set the confirm activity
            if (positiveButtonClickListener != null) {
                // The left area becomes clickable only when a positive listener exists. It passes
                // the dialog and BUTTON_POSITIVE, and the dialog stays open unless the listener
                // closes it.
                LinearLayout mDialogBtnLeft
                        = (LinearLayout) layout.findViewById(R.id.dialog_btnleft);
                mDialogBtnLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            // set the cancel activity
            if (negativeButtonClickListener != null) {
                // The right area is wired the same way, passing BUTTON_NEGATIVE.
                LinearLayout mDialogBtnRight
                        = (LinearLayout) layout.findViewById(R.id.dialog_btnright);
                mDialogBtnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            dialog.setCanceledOnTouchOutside(false);
            // With both cancel paths turned off, the back key and outside touches leave the dialog
            // open.
            dialog.setCancelable(false);
            return dialog;
        }

        /**
         * Returns true when the system language code ends in "zh"; the checks below do the same
         * for "de", "ko" and "lt".
         */
        protected boolean isZh() {
            Locale locale = context.getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            if (language.endsWith("zh")) {
                return true;
            } else {
                return false;
            }
        }

        protected boolean isDe() {
            Locale locale = context.getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            if (language.endsWith("de")) {
                return true;
            } else {
                return false;
            }
        }

        protected boolean isKo() {
            Locale locale = context.getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            if (language.endsWith("ko")) {
                return true;
            } else {
                return false;
            }
        }

        protected boolean isLt() {
            Locale locale = context.getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            if (language.endsWith("lt")) {
                return true;
            } else {
                return false;
            }
        }
    }
}
