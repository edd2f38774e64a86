package com.valsavo.contacttiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valsavo.contacttiles.TileFactory.ServiceObserveContacts;

/**
 * After boot, restarts the contact observer service only when Config.AUTO_CREATION is stored true;
 * it defaults to false, so nothing starts until it is set.
 */
public class BootCompletedReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        TinyDB tinyDB = TinyDB.getInstance(context);
        if (tinyDB.getBoolean(Config.AUTO_CREATION, false)) {
            context.startService(new Intent(context, ServiceObserveContacts.class));
        }

    }
}
