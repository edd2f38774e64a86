/*
 * Writes the full-size photos of the given contacts as PNG files to external storage and reports
 * how many were written. onHandleIntent runs in the foreground with its own notification and
 * passes the "tilesList" extra to saveTiles. It then sends a local "TILES_SAVED" broadcast with
 * the count and leaves the foreground, removing the notification. saveTiles reads each photo from
 * its content URI, decodes it to a bitmap and writes it under a file name built from the contact's
 * ID and name.
 */
package com.valsavo.contacttiles.TileFactory;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.valsavo.contacttiles.Config;
import com.valsavo.contacttiles.ContactListActivity;
import com.valsavo.contacttiles.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/*
 * Simple service to save generated tiles to user device.
 * Tiles will be saved to /{External Storage}/ContactTiles/Tiles/
 * */
public class ServiceSaveTiles extends IntentService {

    /**
     * One ID serves the foreground notification and its per-tile updates, so each update replaces
     * the text of the same notification.
     */
    private static final int SERVICE_NOTIFICATION_ID = 8675310;

    public ServiceSaveTiles() {
        // The string names the worker thread that IntentService creates; intents are handled on it
        // one at a time.
        super("TileSaveService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Entered before the loop, so the export has a visible notification for as long as it
        // runs.
        startForeground(SERVICE_NOTIFICATION_ID, createNotification());
        ArrayList<TileExportInfo> tiles = intent.getParcelableArrayListExtra("tilesList");
        int saved = saveTiles(tiles);
        Intent broadcastIntent = new Intent("TILES_SAVED");
        // Reports how many files were written, so skipped photos and failed writes are not
        // counted.
        broadcastIntent.putExtra("EXP_SIZE", saved);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        // true removes the notification along with the foreground state.
        stopForeground(true);

    }

    private int saveTiles(ArrayList<TileExportInfo> tileInfo) {
        int saved = 0;
        for (int i = 0; i < tileInfo.size(); i++) {
            updateNotification(getString(R.string.notification_saving_title), String.format(getString(R.string.notification_creating_summary), tileInfo.get(i).contactName));
            Bitmap fullSizePhoto = null;
            // fullPhotoURI must hold a URI string the content resolver can open; if opening or
            // reading fails, the exception is printed and the photo stays null.
            Uri photoURI = Uri.parse(tileInfo.get(i).fullPhotoURI);
            try {
                InputStream input = this.getContentResolver().openInputStream(photoURI);
                BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
                onlyBoundsOptions.inJustDecodeBounds = true;
                onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
                input.close();
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                // ARGB_8888 asks for 32-bit pixels, so the decoded photo keeps full color and
                // alpha before it is written as PNG.
                bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                input = this.getContentResolver().openInputStream(photoURI);
                // A stream that is not a decodable image makes decodeStream return null rather
                // than throw, which also leads to the skip below.
                fullSizePhoto = BitmapFactory.decodeStream(input, null, bitmapOptions);
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            File exportPath = Environment.getExternalStorageDirectory();
            File exportDirectory = new File(exportPath.getAbsolutePath() + "/ContactTiles/Tiles");
            // mkdirs creates the whole path when it is missing and returns false when it already
            // exists; its result is not checked, so a folder that cannot be created shows up later
            // as a FileOutputStream failure.
            exportDirectory.mkdirs();
            // For example, ID 42 with the name "Ann Lee" becomes "42_Ann_Lee.png"; characters that
            // a file name can't hold, such as "/", become "_" too. An existing file with that name
            // is overwritten.
            File file = new File(exportDirectory, tileInfo.get(i).contactID + "_" + tileInfo.get(i).contactName.replaceAll("[ /\\\\:*?\"<>|]", "_") + ".png");
            // Nothing to write when the photo could not be read
            if (fullSizePhoto == null) {
                continue;
            }
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);
                // PNG is lossless, so the compressor ignores the quality argument 0.
                fullSizePhoto.compress(Bitmap.CompressFormat.PNG, 0, fos);
                fos.flush();
                fos.close();
                // Counted only after the stream has flushed and closed without an exception.
                saved++;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return saved;
    }

    private Notification createNotification() {

        Intent notificationIntent = new Intent(this, ContactListActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Config.NOTIFICATION_CHANNEL_ID).setAutoCancel(false).setOngoing(true).setContentTitle(getString(R.string.notification_saving_title)).setSmallIcon(R.drawable.vector_av_ico_rect).setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent);
        return builder.build();
    }

    private void updateNotification(String title, String summary) {
        Intent notificationIntent = new Intent(this, ContactListActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Config.NOTIFICATION_CHANNEL_ID).setAutoCancel(false).setOngoing(true).setContentTitle(title).setContentText(summary).setSmallIcon(R.drawable.vector_av_ico_rect).setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(SERVICE_NOTIFICATION_ID, builder.build());
    }


}
