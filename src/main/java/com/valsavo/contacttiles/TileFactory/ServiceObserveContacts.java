/*
 * Watches the contacts provider and enqueues ServiceCreateTiles whenever a contact appears with a
 * higher ID than any seen before. The highest ID seen is loaded from TinyDB in onCreate and saved
 * back each time it grows, so it survives restarts. Registration is tried in onCreate and again in
 * every onStartCommand, guarded by contentObserverRegistered, so the observer is added once and
 * only when the permission check passes.
 */
package com.valsavo.contacttiles.TileFactory;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.valsavo.contacttiles.Config;
import com.valsavo.contacttiles.TinyDB;

public class ServiceObserveContacts extends Service {

    private final ContactsContentObserver contactsContentObserver = new ContactsContentObserver();
    private boolean contentObserverRegistered = false;
    /**
     * Highest contact _ID already handled; -1 when nothing is stored yet, so the first visible
     * contact found counts as new.
     */
    private int maxContactID;
    TinyDB tinyDB;


    public ServiceObserveContacts() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        tinyDB = TinyDB.getInstance(getApplicationContext());
        maxContactID = tinyDB.getInt(Config.CONTACT_MAX_ID, -1);
        //register content observer
        if (!contentObserverRegistered && checkPermission()) {
            getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_VCARD_URI, true, contactsContentObserver);
            contentObserverRegistered = true;
        }
    }

    private boolean checkPermission() {
        //check permissions
        int hasReadContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        boolean permissionGranted = false;
        if (hasReadContactsPermission == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;
        }
        // Before API 23 (M) permissions are granted at install time, so the runtime check does not
        // apply and the result is forced to true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionGranted = true;
        }
        return permissionGranted;

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("SRVCE", "STARTED");
        if (!contentObserverRegistered && checkPermission()) {
            getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_VCARD_URI, true, contactsContentObserver);
            contentObserverRegistered = true;
        }
        // START_STICKY asks the system to recreate the service after it is killed, which also
        // gives registration another try.
        return Service.START_STICKY;
    }


    @Override
    public void onDestroy() {
        Log.i("SRVCE", "DESTROYED");
        super.onDestroy();
        getContentResolver().unregisterContentObserver(contactsContentObserver);

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class ContactsContentObserver extends ContentObserver {
        public ContactsContentObserver() {
            // No Handler is passed, so onChange is not posted to a Looper and the provider query
            // in it runs on the thread that delivers the change.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.i("SRVCE", "CHANGE DETECTED");
            // Returns only the highest visible contact ID, because "LIMIT 1" is appended to the
            // sort order. With no visible contact left, -1 stands for none and causes no work.
            Cursor cursor = getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID},
                    ContactsContract.Contacts.IN_VISIBLE_GROUP, null,
                    ContactsContract.Contacts._ID + " DESC LIMIT 1");
            int currentLatestID = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID)) : -1;
            cursor.close();

            // Lower IDs, as after the newest contact is deleted, are ignored and the stored
            // maximum stays, so a later contact is only picked up once its ID exceeds it.
            if (currentLatestID == maxContactID) {
                Log.i("SRVCE", "ID EQUALS");
            } else if (currentLatestID > maxContactID) {
                //Add contact
                Log.i("SRVCE", "ID ADDED");
                Log.i("SRVCE", String.valueOf(currentLatestID));
                // For example, a stored 120 and a newest ID of 121 saves 121 and sends 121 as a
                // Contacts _ID, which ServiceCreateTiles resolves to a raw contact. Only the
                // highest ID is sent, so if several contacts were added before a change was seen,
                // only the newest gets a tile.
                maxContactID = currentLatestID;
                tinyDB.putInt(Config.CONTACT_MAX_ID, currentLatestID);
                Intent intent = new Intent(getApplicationContext(), ServiceCreateTiles.class);
                intent.putExtra(Config.ADDED_CONTACT_ID, currentLatestID);
                ServiceCreateTiles.enqueueWork(ServiceObserveContacts.this, intent);

            }
        }
    }
}
