package com.valsavo.contacttiles;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * Tells the user that an action needs the Plus version; it shows itself as soon as it is created.
 * The positive button opens the app's store page, as the menu's "plus" item does.
 */
public class GetPlusDialog {

    public GetPlusDialog(final Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.get_plus);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.get_plus, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }
}
