/*
 * Checks whether the system download provider package is enabled. When it is disabled, it shows a
 * dialog the user cannot dismiss, and that dialog sends them to system settings to turn it back
 * on. checkDownloadManager is the entry point: it asks isDownloadManagerEnabled, and only on a
 * false result builds and shows the dialog, whose single button calls openDownloadSettings.
 */
package com.gartevia.studios.swipeforfacebook.links;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v4.content.ContextCompat;

import com.gartevia.studios.swipeforfacebookfree.R;

public final class DownloadManagerChecker {
    /**
     * The dialog is not cancelable, so its "ok" button is the only way out and always leads to
     * openDownloadSettings. The message uses 16 sp text and 50 px side and 30 px top and bottom
     * spacing.
     */
    private static AlertDialog createErrorDialog(final Context context){
        AppCompatTextView messageView = new AppCompatTextView(context);
        messageView.setTextSize(16);
        messageView.setText(context.getString(R.string.error_download_manager));
        return new AlertDialog.Builder(context).setView(messageView, 50, 30, 50, 30).setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openDownloadSettings(context);
            }
        }).setCancelable(false).create();
    }

    /**
     * Opens the app-details screen of the downloads provider first. If no activity handles that,
     * it falls back to the general application list, and a second failure is swallowed, so
     * pressing the button never throws.
     */
    private static void openDownloadSettings(Context context){
        try{
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:com.android.providers.downloads"));
            context.startActivity(intent);
        }catch (ActivityNotFoundException e){
            e.printStackTrace();
            try {
                context.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
            }catch(ActivityNotFoundException ignored){ }
        }
    }

    /**
     * Returns true with no UI when the provider is enabled. Otherwise it shows the dialog and
     * returns false.
     */
    public static boolean checkDownloadManager(Context context){
        boolean result = isDownloadManagerEnabled(context);
        if(!result){
            AlertDialog dialog = createErrorDialog(context);
            dialog.show();
            // The colour is set only after show(), because AlertDialog creates its buttons when
            // shown and getButton returns null before that.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.MESSNGER_BLUE));
        }
        return result;
    }

    /**
     * Any state other than the listed disabled ones, including the default state, counts as
     * enabled. Above JELLY_BEAN_MR2, DISABLED_UNTIL_USED also counts as disabled; on older levels
     * only DISABLED and DISABLED_USER do.
     */
    private static boolean isDownloadManagerEnabled(Context context){
        int output = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        if(Build.VERSION.SDK_INT >Build.VERSION_CODES.JELLY_BEAN_MR2){
            return !(output == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || output == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || output == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED);
        }else{
            return !(output == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || output == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
        }
    }
}
