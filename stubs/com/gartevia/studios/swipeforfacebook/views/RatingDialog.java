// A small working replacement for the rating dialog library that version N uses (views.RatingDialog
// with rating.dialog.listener.RatingDialogListener; no artifact with this package is served by Maven
// Central), written from the repo's caller (links.Helpers.showRatingDialog). showAfter(n) counts its
// calls in SharedPreferences and on the n-th shows an AlertDialog with the title, the message and a
// RatingBar tinted with the accent colour. Stars at or above the threshold open the app's store page
// (market://details?id=<package>); fewer go to the RatingDialogListener, or, with none set, to a mail to
// the given address. Once rated, the dialog never shows again; "later" starts the count anew.
package com.gartevia.studios.swipeforfacebook.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import rating.dialog.listener.RatingDialogListener;

public class RatingDialog {

    private static final String PREFS_NAME = "rating_dialog";
    private static final String KEY_COUNT = "count";
    private static final String KEY_DISABLED = "disabled";

    private final Activity activity;
    private final String supportEmail;
    private final SharedPreferences prefs;
    private String title;
    private String message;
    private int threshold = 4;
    private Integer accentColor;
    private RatingDialogListener listener;

    public RatingDialog(Activity activity, String supportEmail) {
        this.activity = activity;
        this.supportEmail = supportEmail;
        this.prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public void setRatingListener(RatingDialogListener listener) {
        this.listener = listener;
    }

    /** Shows the dialog on the n-th call, counted across launches, unless it was rated before. */
    public void showAfter(int numberOfAccess) {
        if (prefs.getBoolean(KEY_DISABLED, false)) {
            return;
        }
        int count = prefs.getInt(KEY_COUNT, 0) + 1;
        prefs.edit().putInt(KEY_COUNT, count).apply();
        if (count >= numberOfAccess) {
            show();
        }
    }

    private void show() {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        if (accentColor != null) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(accentColor));
        }
        content.addView(messageView);
        content.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onRated((int) ratingBar.getRating());
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt(KEY_COUNT, 0).apply();
                    }
                })
                .show();
    }

    private void onRated(int stars) {
        prefs.edit().putBoolean(KEY_DISABLED, true).apply();
        if (stars >= threshold) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            }
        } else if (listener != null) {
            listener.onRatingSelected(stars);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail)));
        }
    }
}
