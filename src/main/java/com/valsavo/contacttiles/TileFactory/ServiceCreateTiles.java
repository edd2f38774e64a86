/*
 * Makes a tile image for each contact in a job and stores it as that raw contact's photo in the
 * contacts provider. The contacts come from a parceled "contactsList" extra or, when that is
 * missing, from the single contact ID that ServiceObserveContacts sends. processContacts passes
 * each entry to generateTile, which builds the bytes through MakeTile and writes them with
 * setContactPhoto. One ongoing notification is shown at the start and retitled for each contact,
 * then cancelled in onDestroy. At the end, listeners get a local "CONTACTS_UPDATED" broadcast and
 * observers of the Data table are notified.
 */
package com.valsavo.contacttiles.TileFactory;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.valsavo.contacttiles.Config;
import com.valsavo.contacttiles.ContactInfo;
import com.valsavo.contacttiles.ContactListActivity;
import com.valsavo.contacttiles.R;

import java.util.ArrayList;

public class ServiceCreateTiles extends JobIntentService {
    /**
     * Shared by createNotification and updateNotification, so each update replaces the same
     * notification instead of stacking new ones; onDestroy cancels it by this ID.
     */
    private static final int SERVICE_NOTIFICATION_ID = 8675309;


    /**
     * Both lists are filled by setContactPhoto with the contact and the size of its tile bytes:
     * inserts whose result URI was null go to mInsertErrors, and updates that did not touch
     * exactly one row go to mUpdateErrors.
     */
    private ArrayList<ContactInfo> mInsertErrors = new ArrayList<>();
    private ArrayList<ContactInfo> mUpdateErrors = new ArrayList<>();

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent intent) {
        // JobIntentService expects the same job ID for every enqueue of a given service class, so
        // all work for this class uses this one.
        enqueueWork(context, ServiceCreateTiles.class, 666, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Posted before any contact is read, so the ongoing notification is visible for the whole
        // job.
        createNotification();
        ArrayList<ContactInfo> contactList = intent.getParcelableArrayListExtra("contactsList");
        // ServiceObserveContacts hands on only the new contact's _ID.
        if (contactList == null) contactList = getAddedContact(intent.getIntExtra(Config.ADDED_CONTACT_ID, -1));
        processContacts(contactList);
        // Sent only after every contact in the list has been processed, so receivers reload once
        // per job rather than once per contact.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("CONTACTS_UPDATED"));
        getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(SERVICE_NOTIFICATION_ID);

    }

    private void processContacts(ArrayList<ContactInfo> contactList) {
        for (ContactInfo contact : contactList) {
            generateTile(contact);
        }
    }

    /**
     * Looks up the aggregate contact by _ID and returns at most one entry, whose ID is the
     * contact's name raw contact ID, because setContactPhoto matches photo rows by RAW_CONTACT_ID.
     * With the default -1, or any ID that matches no row, the list is empty and the job writes
     * nothing.
     */
    private ArrayList<ContactInfo> getAddedContact(int id) {
        ArrayList<ContactInfo> contactList = new ArrayList<>();
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.NAME_RAW_CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts._ID + " = ?", new String[]{String.valueOf(id)}, null);
        if (cursor.moveToFirst()) contactList.add(new ContactInfo(cursor.getInt(0), cursor.getString(1), null, null));
        cursor.close();
        return contactList;
    }

    private void generateTile(ContactInfo contact) {
        String contactName = contact.contactName;
        int contactID = contact.contactID;
        // Null or empty names are skipped entirely: that contact gets no notification text, no
        // tile and no photo write.
        if (!TextUtils.isEmpty(contactName)) {
            updateNotification(getString(R.string.notification_creating_title), String.format(getString(R.string.notification_creating_summary), contactName));
            byte[] tileByteArray = new MakeTile(this).generateTileByteArray(contactName, contactID);
            setContactPhoto(getContentResolver(), tileByteArray, contactID, contactName);


        }

    }


    /**
     * Looks for an existing photo row of the raw contact first. If one is found its photo bytes
     * are overwritten in place; otherwise a new photo row is inserted, so repeated runs do not add
     * a row each time. Both paths mark the row primary and super primary.
     */
    private void setContactPhoto(ContentResolver contentResolver, byte[] photo_data, int contactID, String contactName) {
        ContentValues values = new ContentValues();
        String where = ContactsContract.Data.RAW_CONTACT_ID + " == " + String.valueOf(contactID) + " AND " + ContactsContract.Data.MIMETYPE + "==" + "'" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, where, null, null);
        int refColIndex = cursor.getColumnIndexOrThrow(ContactsContract.Data._ID);
        int photo_refID = -1;
        // Only the first match is used; photo_refID stays -1 when the raw contact has no photo
        // row, which selects the insert branch.
        if (cursor.moveToFirst()) photo_refID = cursor.getInt(refColIndex);
        cursor.close();
        if (photo_refID >= 0) {
            //update
            String whereArgs[] = {String.valueOf(contactID), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE};
            values.put(ContactsContract.Data.RAW_CONTACT_ID, contactID);
            values.put(ContactsContract.Data.IS_PRIMARY, 1);
            values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
            values.put(ContactsContract.Data.DATA15, photo_data);
            values.put("skip_processing", "skip_processing");
            // Any count other than one, whether zero rows or several, is recorded as an update
            // error, and nothing is retried.
            if (getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", whereArgs) != 1) {
                mUpdateErrors.add(new ContactInfo(contactID, contactName, photo_data.length));
            }
        } else {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, contactID);
            values.put(ContactsContract.Data.IS_PRIMARY, 1);
            values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
            values.put(ContactsContract.Data.DATA15, photo_data);
            // The insert path must set MIMETYPE itself because a new Data row has no type until
            // given one; the update path keeps the type that its selection already matched.
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            values.put("skip_processing", "skip_processing");
            Uri result = getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            if (result == null) {
                mInsertErrors.add(new ContactInfo(contactID, contactName, photo_data.length));
            }
        }
    }


    private void createNotification() {
        Intent notificationIntent = new Intent(this, ContactListActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Config.NOTIFICATION_CHANNEL_ID).setAutoCancel(false).setOngoing(true).setContentTitle(getString(R.string.notification_creating_title)).setSmallIcon(R.drawable.vector_av_ico_rect).setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent);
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
