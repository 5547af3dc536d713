/*
 * Offers a DialogFragment that builds its whole UI in code: an optional header TextView above a
 * TimePicker subclass, inside an AlertDialog with OK and Cancel. newInstance stores the start time
 * and 24-hour flag in the arguments Bundle, and the setters add optional texts to the same Bundle.
 * onCreateDialog reads everything back from that Bundle, so the setters must run after newInstance
 * and before the dialog is shown. Only the listener lives in a field rather than the Bundle.
 */
package com.gartevia.studios.swipeforfacebookfree.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

/**
 * A time picker dialog with a title, a header message and custom button texts. The chosen time is
 * reported to the OnTimeSetListener only when the OK button is pressed.
 */
public class CustomTimePicker {

    /**
     * The outer class only groups the nested types and is never instantiated.
     */
    private CustomTimePicker() {
    }

    /**
     * The picker view shown in the dialog, handed back to the listener with the chosen time.
     */
    public static class RadialPickerLayout extends TimePicker {

        /**
         * Adds only constructors, so it behaves as a plain TimePicker typed for the listener.
         */
        public RadialPickerLayout(Context context) {
            super(context);
        }

        public RadialPickerLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    public static class TimePickerDialog extends DialogFragment {

        /**
         * Keys of the arguments Bundle, which the framework keeps across re-creation, so every
         * value read in onCreateDialog survives it.
         */
        private static final String KEY_HOUR = "hour_of_day";
        private static final String KEY_MINUTE = "minute";
        private static final String KEY_24_HOUR = "is_24_hour_view";
        private static final String KEY_TITLE = "title";
        private static final String KEY_OK = "ok_text";
        private static final String KEY_CANCEL = "cancel_text";
        private static final String KEY_HEADER = "header_message";

        private OnTimeSetListener callback;

        public interface OnTimeSetListener {
            void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second);
        }

        public TimePickerDialog() {
        }

        public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.callback = callback;
            Bundle args = new Bundle();
            args.putInt(KEY_HOUR, hourOfDay);
            args.putInt(KEY_MINUTE, minute);
            args.putBoolean(KEY_24_HOUR, is24HourMode);
            dialog.setArguments(args);
            return dialog;
        }

        public void setTitle(String title) {
            // getArguments is the Bundle made in newInstance; on an instance built with the public
            // constructor it is null and these setters throw a NullPointerException.
            getArguments().putString(KEY_TITLE, title);
        }

        public void setOkText(String okText) {
            getArguments().putString(KEY_OK, okText);
        }

        public void setCancelText(String cancelText) {
            getArguments().putString(KEY_CANCEL, cancelText);
        }

        public void setHeaderMessage(String headerMessage) {
            getArguments().putString(KEY_HEADER, headerMessage);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // After a re-creation the listener is lost; the hosting activity is the listener then.
            if (callback == null && getActivity() instanceof OnTimeSetListener) {
                callback = (OnTimeSetListener) getActivity();
            }
            Bundle args = getArguments();
            Context context = getActivity();
            // 16 dp in pixels, e.g. 32 px at density 2.0, used as left, top and right padding of
            // the header.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);

            String header = args.getString(KEY_HEADER);
            // Without a header message no view is added and the picker is the first child.
            if (header != null) {
                TextView headerView = new TextView(context);
                headerView.setText(header);
                headerView.setTextSize(16);
                headerView.setPadding(padding, padding, padding, 0);
                layout.addView(headerView);
            }

            final RadialPickerLayout picker = new RadialPickerLayout(context);
            // The stored hour is in the range 0 to 23 in either mode; e.g. 13 shows as 1 PM in
            // 12-hour mode and as 13 otherwise.
            picker.setIs24HourView(args.getBoolean(KEY_24_HOUR));
            picker.setCurrentHour(args.getInt(KEY_HOUR));
            picker.setCurrentMinute(args.getInt(KEY_MINUTE));
            layout.addView(picker);

            String ok = args.getString(KEY_OK);
            String cancel = args.getString(KEY_CANCEL);
            // A null title leaves the dialog untitled; null OK or Cancel texts fall back to the
            // system's ok and cancel strings.
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(args.getString(KEY_TITLE))
                    .setView(layout)
                    .setPositiveButton(ok != null ? ok : context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The values are read when OK is pressed, so the listener gets the
                            // time as last changed in the picker, together with the picker view
                            // itself.
                            if (callback != null) {
                                // The picker has no seconds, so 0 is reported.
                                callback.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute(), 0);
                            }
                        }
                    })
                    .setNegativeButton(cancel != null ? cancel : context.getString(android.R.string.cancel), null);
            return builder.create();
        }
    }
}
