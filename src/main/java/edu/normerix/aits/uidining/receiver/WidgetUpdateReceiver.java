/*
 * Reacts to the app's widget-update broadcast by calling Utils.scheduleWidgetUpdate; broadcasts
 * with any other action are ignored.
 */
package edu.normerix.aits.uidining.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import edu.normerix.aits.uidining.utils.Utils;

public class WidgetUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("edu.normerix.aits.uidining.APPWIDGET_UPDATE"))
            Utils.scheduleWidgetUpdate(context);
    }
}
