/*
 * Logs and starts BeaconService1 on every broadcast delivered to it, exactly as BReceiver does,
 * bringing the beacon ranging service up again.
 */
package com.valmero.squarecoin.estimote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valmero.squarecoin.utils.AppLogger;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.logE("DANGER","Start you job again buddy..!");
        context.startService(new Intent(context, BeaconService1.class));
    }
}
