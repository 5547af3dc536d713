/*
 * A pass-through screen that opens the messaging client chosen in UserPrefs and then finishes
 * itself. Choices 0 to 4 open this app's own launch intent with a "start" extra that names a web
 * messages page. Choices 5 to 7 open an installed package's launcher, or its Play Store listing
 * when the package lookup fails.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;
import com.gartevia.studios.swipeforfacebookfree.utils.UserPrefs;

public class MessageLauncher extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent messageIntent;
        super.onCreate(savedInstanceState);

        // Any value outside 1 to 7 falls into the shared first branch with 0, which opens
        // m.facebook.com/messages. For example, 3 opens mbasic.facebook.com/messages and 4 opens
        // messenger.com.
        switch (UserPrefs.getMessagingClient(this)) {
            case 0:
            default:
                messageIntent = Helpers.getLaunchIntent(this);
                messageIntent.putExtra("start", "https://m.facebook.com/messages");
                break;
            case 1:
                messageIntent = Helpers.getLaunchIntent(this);
                messageIntent.putExtra("start", "https://m.facebook.com/messages");
                break;
            case 2:
                messageIntent = Helpers.getLaunchIntent(this);
                messageIntent.putExtra("start", "https://touch.facebook.com/messages");
                break;
            case 3:
                messageIntent = Helpers.getLaunchIntent(this);
                messageIntent.putExtra("start", "https://mbasic.facebook.com/messages");
                break;
            case 4:
                messageIntent = Helpers.getLaunchIntent(this);
                messageIntent.putExtra("start", "https://www.messenger.com/");
                break;
            case 5:
                try {
                    // getPackageInfo throws when the package is not installed, which sends control
                    // to the catch block; cases 6 and 7 repeat this pattern for their own
                    // packages.
                    this.getPackageManager().getPackageInfo("com.facebook.orca", 0);
                    messageIntent = new Intent(this.getPackageManager().getLaunchIntentForPackage("com.facebook.orca"));
                } catch (Exception e) {
                    messageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.orca"));
                    // When no installed app resolves the market: link, the https Play Store
                    // listing URL is used instead.
                    if (messageIntent.resolveActivity(getPackageManager()) == null) {
                        messageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.orca"));
                    }
                }
                break;
            case 6:
                try {
                    this.getPackageManager().getPackageInfo("com.facebook.mlite", 0);
                    messageIntent = new Intent(this.getPackageManager().getLaunchIntentForPackage("com.facebook.mlite"));
                } catch (Exception e) {
                    messageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.mlite"));
                    if (messageIntent.resolveActivity(getPackageManager()) == null) {
                        messageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.mlite"));
                    }
                }
                break;
            case 7:
                try {
                    this.getPackageManager().getPackageInfo("com.disa", 0);
                    messageIntent = new Intent(this.getPackageManager().getLaunchIntentForPackage("com.disa"));
                } catch (Exception e) {
                    messageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.disa"));
                    if (messageIntent.resolveActivity(getPackageManager()) == null) {
                        messageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.disa"));
                    }
                }
                break;
        }
        // finish() right after startActivity means this screen never stays in the back stack.
        startActivity(messageIntent);
        finish();
    }
}
