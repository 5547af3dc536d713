package com.gartevia.studios.swipeforfacebook.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartevia.studios.swipeforfacebook.preferences.AppSettings;
import com.gartevia.studios.swipeforfacebook.theme.ThemeColors;
import com.gartevia.studios.swipeforfacebook.theme.ThemeList;
import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

import java.util.ArrayList;

/**
 * Rows of the theme dialog: a swatch of the theme's primary colour and its name, the current
 * theme checked. A tap on a free theme (or any theme with Pro unlocked) makes it the app theme
 * (UserPrefs.saveAppTheme, shared with the program), closes the dialog and redraws the screen in
 * it. Pro themes stay locked otherwise.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder> {

    private final Activity activity;
    private final Dialog dialog;
    private final ArrayList<ThemeList.Theme> themes;

    public ThemeAdapter(Activity activity, Dialog dialog, ArrayList<ThemeList.Theme> themes) {
        this.activity = activity;
        this.dialog = dialog;
        this.themes = themes;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ThemeList.Theme theme = themes.get(position);
        holder.swatch.setBackgroundColor(ContextCompat.getColor(activity, theme.colorRes));
        holder.name.setText(theme.name);
        holder.name.setTextColor(Color.parseColor(ThemeColors.getColors(activity)[6]));
        holder.check.setVisibility(UserPrefs.getAppTheme(activity) == theme.index ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (theme.isPro() && !AppSettings.isProUnlocked(activity)) {
                    return;
                }
                UserPrefs.saveAppTheme(activity, theme.index);
                ThemeColors.refresh(activity);
                dialog.dismiss();
                activity.recreate();
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View swatch;
        final TextView name;
        final View check;

        ViewHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.theme_swatch);
            name = itemView.findViewById(R.id.theme_name);
            check = itemView.findViewById(R.id.theme_check);
        }
    }
}
