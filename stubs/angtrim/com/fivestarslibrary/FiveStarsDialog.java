// A small working replacement for the Android Five Stars Library's FiveStarsDialog
// (angtrim.com.fivestarslibrary, served by JitPack only, not Maven Central), written from this repo's
// caller (utils.Helpers.makeReviewDialog). showAfter(n) counts its calls in SharedPreferences and on the
// n-th shows an AlertDialog with a RatingBar. Stars >= the upper bound open the app's store page
// (market://details?id=<package>); fewer stars go to the NegativeReviewListener, or, with none set, to a
// mail to the given address. Once rated, the dialog never shows again; "later" starts the count anew.
// In force mode a tap on the stars decides at once; otherwise the choice is confirmed with OK.
package angtrim.com.fivestarslibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class FiveStarsDialog {

    private static final String PREFS_NAME = "five_stars_dialog";
    private static final String KEY_NUM_OF_ACCESS = "numOfAccess";
    private static final String KEY_DISABLED = "disabled";

    private final Context context;
    private final String supportEmail;
    private final SharedPreferences prefs;
    private String rateText;
    private String title;
    private boolean forceMode = false;
    private int upperBound = 4;
    private NegativeReviewListener negativeReviewListener;
    private AlertDialog dialog;

    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
        this.supportEmail = supportEmail;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FiveStarsDialog setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
        return this;
    }

    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public FiveStarsDialog setNegativeReviewListener(NegativeReviewListener listener) {
        this.negativeReviewListener = listener;
        return this;
    }

    /** Counts this call; on the numberOfAccess-th call since the last "later" the dialog is shown. */
    public void showAfter(int numberOfAccess) {
        if (prefs.getBoolean(KEY_DISABLED, false)) {
            return;
        }
        int count = prefs.getInt(KEY_NUM_OF_ACCESS, 0) + 1;
        prefs.edit().putInt(KEY_NUM_OF_ACCESS, count).apply();
        if (count >= numberOfAccess) {
            show();
        }
    }

    private void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);

        TextView text = new TextView(context);
        text.setText(rateText);
        layout.addView(text);

        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(ratingBar, barParams);

        // The library's dialog also has a Never button that turns it off for good; here only a
        // rating does that, and cancel just restarts the count.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Later: the count starts again.
                        prefs.edit().putInt(KEY_NUM_OF_ACCESS, 0).apply();
                        d.dismiss();
                    }
                });

        if (forceMode) {
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                    if (fromUser) {
                        dialog.dismiss();
                        onRated((int) rating);
                    }
                }
            });
        } else {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    onRated((int) ratingBar.getRating());
                }
            });
        }

        dialog = builder.create();
        dialog.show();
    }

    private void onRated(int stars) {
        prefs.edit().putBoolean(KEY_DISABLED, true).apply();
        if (stars >= upperBound) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } else if (negativeReviewListener != null) {
            negativeReviewListener.onNegativeReview(stars);
        } else {
            context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail)));
        }
    }
}
