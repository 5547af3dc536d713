package com.gartevia.studios.swipeforfacebook.widget;

import android.appwidget.AppWidgetProvider;

/**
 * Receiver of the "onUpdateWidget" broadcasts that IntentHelper sends after new data was stored.
 * The program places no home-screen widget, so there is nothing to redraw.
 */
public class NotificationsWidgetProvider extends AppWidgetProvider {
}
