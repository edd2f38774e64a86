/*
 * Clears the photo of every photo row held by the listed raw contacts. For each contact in the
 * "contactsList" extra, getTilePhotos finds its photo rows and removeTile queues one update per
 * row in contentProviderOperations. Nothing is written until processPhotos applies the queue in
 * batches after all contacts are scanned. A single ongoing notification tracks progress and is
 * cancelled in onDestroy, and a local "CONTACTS_UPDATED" broadcast plus a change notice on the
 * Data table mark the end of the job.
 */
package com.valsavo.contacttiles.TileFactory;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.valsavo.contacttiles.Config;
import com.valsavo.contacttiles.ContactInfo;
import com.valsavo.contacttiles.ContactListActivity;
import com.valsavo.contacttiles.R;

import java.util.ArrayList;

/*
 * Service to remove tiles from selected contacts.
 * Removal is as simple as setting contact's 'Photo' field to null
 * */
public class ServiceRemoveTiles extends JobIntentService {

    private static final int SERVICE_NOTIFICATION_ID = 8675311;
    /**
     * Pending updates filled by removeTile and read only at the end of processPhotos.
     */
    ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
    private static final String TAG = "TileRepairService";

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent intent) {
        // Its own fixed job ID, separate from the one ServiceCreateTiles uses; JobIntentService
        // needs the same ID for every enqueue of this class.
        enqueueWork(context, ServiceRemoveTiles.class, 667, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        createNotification();
        // The list is expected to be present, since processPhotos reads its size directly.
        ArrayList<ContactInfo> contacts = intent.getParcelableArrayListExtra("contactsList");
        processPhotos(contacts);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("CONTACTS_UPDATED"));
        getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
        stopSelf();
    }


    @Override
    public void onDestroy() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(SERVICE_NOTIFICATION_ID);
    }

    private void processPhotos(ArrayList<ContactInfo> contacts) {
        int contactsTotal = contacts.size();
        for (int contactCount = 0; contactCount < contactsTotal; contactCount++) {
            String contactName = contacts.get(contactCount).contactName;
            // The notification names the contact being scanned before its rows are queried.
            updateNotification(getString(R.string.notification_removing_title), String.format(getString(R.string.notification_creating_summary), contactName));
            Cursor existingTiles = getTilePhotos(contacts.get(contactCount).contactID);
            while (existingTiles.moveToNext()) {
                // Columns by position follow the projection in getTilePhotos: 0 is the Data _ID
                // and 1 is the photo blob.
                int dataID = existingTiles.getInt(0);
                byte[] data = existingTiles.getBlob(1);
                // Rows with a null blob get no update; the query already excludes them, so this
                // checks the same condition a second time.
                if (data != null) {
                    removeTile(dataID);
                }
            }
            existingTiles.close();
        }
        //Finish by bulk update
        if (!contentProviderOperations.isEmpty()) {
            updateNotification(getString(R.string.notification_removing_title), getString(R.string.notification_removing_finishing));
            try {
                final int MAX_OPERATIONS = contentProviderOperations.size();
                final int MAX_BATCH = 100;
                // Splits the queue into chunks of at most 100 operations, each applied in its own
                // applyBatch call. For example, 250 queued updates give i = 0, 100 and 200, with
                // chunk sizes min(100, 250) = 100, min(100, 150) = 100 and min(100, 50) = 50.
                for (int i = 0; i < MAX_OPERATIONS; i += MAX_BATCH) {
                    // The sublist is copied into a new ArrayList because applyBatch takes an
                    // ArrayList, which subList does not return.
                    getContentResolver().applyBatch(ContactsContract.AUTHORITY, new ArrayList<>(contentProviderOperations.subList(i, i + Math.min(MAX_BATCH, MAX_OPERATIONS - i))));
                }
            } catch (RemoteException | OperationApplicationException e) {
                // A failed batch ends the loop, so later chunks are not applied while earlier ones
                // stay written.
                Log.e(TAG, "Unable to apply batch", e);
            }
        }
    }

    //Get photos for contact
    private Cursor getTilePhotos(int contactID) {
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] photosProjection = new String[]{ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Photo.PHOTO};
        String[] selectionArgs = new String[]{String.valueOf(contactID), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE};
        // Matches only photo-type rows of this raw contact, which holds the tile, whose photo is
        // non-null.
        String selection = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Photo.PHOTO + " IS NOT NULL AND " + ContactsContract.Data.MIMETYPE + " = ?";
        return getContentResolver().query(uri, photosProjection, selection, selectionArgs, null);
    }

    /**
     * Matching on both _ID and MIMETYPE means the update only touches the row if it is still a
     * photo row when the batch runs.
     */
    private void removeTile(long photoID) {
        String photoIDString = String.valueOf(photoID);
        String[] whereArgs = {photoIDString, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE};
        contentProviderOperations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, null)
                .withSelection(ContactsContract.Data._ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", whereArgs)
                .build());
    }

    private void createNotification() {
        Intent notificationIntent = new Intent(this, ContactListActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Config.NOTIFICATION_CHANNEL_ID).setAutoCancel(false).setOngoing(true).setContentTitle(getString(R.string.notification_removing_title)).setSmallIcon(R.drawable.vector_av_ico_rect).setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(SERVICE_NOTIFICATION_ID, builder.build());
    }

    private void updateNotification(String title, String summary) {
        Intent notificationIntent = new Intent(this, ContactListActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Config.NOTIFICATION_CHANNEL_ID).setAutoCancel(false).setOngoing(true).setContentTitle(title).setContentText(summary).setSmallIcon(R.drawable.vector_av_ico_rect).setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(SERVICE_NOTIFICATION_ID, builder.build());
    }


}
