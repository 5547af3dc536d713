// A small working replacement for ViewBadger's BadgeView (com.readystatesoftware.viewbadger, not served
// by Maven Central), written from this repo's callers: a badge is a small rounded TextView put in the
// top-right corner of a target view. The target is replaced in its parent by a FrameLayout (at the
// same index, with the same LayoutParams) that holds the target and the badge. Only the members the
// repo calls are here; setText, getText, setTextSize come from TextView.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    private final GradientDrawable badgeBackground = new GradientDrawable();
    private boolean isShown = false;

    public BadgeView(Context context, View target) {
        super(context);

        badgeBackground.setCornerRadius(dipToPixels(8));
        // The default badge colour here is opaque red, while ViewBadger's own default is a partly
        // transparent red (#CCFF0000).
        badgeBackground.setColor(Color.RED);
        setBackground(badgeBackground);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        int padding = dipToPixels(5);
        setPadding(padding, 0, padding, 0);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        params.setMargins(0, dipToPixels(5), dipToPixels(5), 0);
        setLayoutParams(params);

        // Hidden until show() is called.
        setVisibility(View.GONE);

        applyTo(target);
    }

    private void applyTo(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();

        parent.removeView(target);

        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
        parent.invalidate();
    }

    public void setBadgeBackgroundColor(int color) {
        badgeBackground.setColor(color);
        invalidate();
    }

    public void show() {
        setVisibility(View.VISIBLE);
        isShown = true;
    }

    public void hide() {
        setVisibility(View.GONE);
        isShown = false;
    }

    /** Whether the badge is showing, i.e. show() was called last rather than hide(). */
    @Override
    public boolean isShown() {
        return isShown;
    }

    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }
}
