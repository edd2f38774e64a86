/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which is a part of
 * the device and not of this app. It is a plain ContentProvider over SQLite with only what the app
 * calls: the contacts list, photo data rows, the photos as streams and the display photo size.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ContactsProviderStandIn extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int CONTACT_PHOTO = 2;
    private static final int DATA = 3;
    private static final int PHOTO_DIMENSIONS = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/display_photo", CONTACT_PHOTO);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "photo_dimensions", PHOTO_DIMENSIONS);
    }

    private static final String PHOTO_OF_CONTACT = "SELECT data15 FROM data WHERE raw_contact_id = c.name_raw_contact_id"
            + " AND mimetype = '" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "' AND data15 IS NOT NULL";

    private SQLiteDatabase db;
    private int displayMaxDim;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, name_raw_contact_id INTEGER,"
                        + " display_name TEXT, in_visible_group INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, data15 BLOB)");
                // While a contact has photo data its photo uris name it, as on the phone.
                db.execSQL("CREATE VIEW contacts_view AS SELECT c.*,"
                        + " CASE WHEN EXISTS (" + PHOTO_OF_CONTACT + ") THEN 'content://com.android.contacts/contacts/' || c._id || '/photo' END AS photo_thumb_uri,"
                        + " CASE WHEN EXISTS (" + PHOTO_OF_CONTACT + ") THEN 'content://com.android.contacts/contacts/' || c._id || '/display_photo' END AS photo_uri"
                        + " FROM contacts c");
                db.execSQL("CREATE VIEW data_view AS SELECT data.*, raw_contact_id AS name_raw_contact_id FROM data");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /**
     * Fills the provider from a JSON file: the display photo size, and contacts, each with an
     * optional photo file beside the seed file.
     */
    public void seed(String resource) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(read(resource), "UTF-8"));
        displayMaxDim = seed.getInt("display_max_dim");
        JSONArray contacts = seed.getJSONArray("contacts");
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.getJSONObject(i);
            ContentValues values = new ContentValues();
            values.put("_id", contact.getInt("_id"));
            values.put("name_raw_contact_id", contact.getInt("name_raw_contact_id"));
            values.put("display_name", contact.getString("display_name"));
            values.put("in_visible_group", contact.getInt("in_visible_group"));
            insert(ContactsContract.Contacts.CONTENT_URI, values);
            if (contact.has("photo")) {
                ContentValues photo = new ContentValues();
                photo.put("raw_contact_id", contact.getInt("name_raw_contact_id"));
                photo.put("mimetype", ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                photo.put("data15", read("stubs/" + contact.getString("photo")));
                insert(ContactsContract.Data.CONTENT_URI, photo);
            }
        }
    }

    private static byte[] read(String resource) throws IOException {
        InputStream in = ContactsProviderStandIn.class.getClassLoader().getResourceAsStream(resource);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                // The phone's SQLite has a LOCALIZED collation; this one sorts by NOCASE instead.
                if (sortOrder != null) sortOrder = sortOrder.replace("COLLATE LOCALIZED", "COLLATE NOCASE");
                return db.query("contacts_view", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA:
                return db.query("data_view", projection, selection, selectionArgs, null, null, sortOrder);
            case PHOTO_DIMENSIONS:
                // The phone's photo_dimensions cursor also has a thumbnail_max_dim column. This
                // stub returns only display_max_dim, taken from the seed file.
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.DisplayPhoto.DISPLAY_MAX_DIM});
                cursor.addRow(new Object[]{displayMaxDim});
                return cursor;
            default:
                throw new IllegalArgumentException("Not served by the stand-in: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The phone's provider takes this flag as a hint; it is not a column.
        values.remove("skip_processing");
        long id = db.insertOrThrow(table(uri), null, values);
        notifyChange();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        values.remove("skip_processing");
        int count = db.update(table(uri), values, selection, selectionArgs);
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The phone's provider deletes the matching rows. This stub throws on every delete.
        throw new UnsupportedOperationException("The app deletes nothing");
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return "contacts";
            case DATA:
                return "data";
            default:
                throw new IllegalArgumentException("Not writable in the stand-in: " + uri);
        }
    }

    /**
     * Like the phone's provider, every write is announced on the authority's root uri. The phone
     * delivers that to observers of every uri below it too, Robolectric only to those of the uri
     * and its ancestors, so the contacts' vcard uri, which the app watches, is announced as well.
     */
    private void notifyChange() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_VCARD_URI, null);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is ignored and the file is always opened read-only. Both photo and
        // display_photo get the same data15 blob, whereas on the phone display_photo serves a
        // separately stored full-size photo.
        if (MATCHER.match(uri) != CONTACT_PHOTO) throw new FileNotFoundException(uri.toString());
        Cursor cursor = db.rawQuery("SELECT (" + PHOTO_OF_CONTACT + " LIMIT 1) FROM contacts c WHERE c._id = ?",
                new String[]{uri.getPathSegments().get(1)});
        try {
            if (!cursor.moveToFirst() || cursor.isNull(0)) throw new FileNotFoundException(uri.toString());
            File file = File.createTempFile("photo", ".bin", getContext().getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            out.write(cursor.getBlob(0));
            out.close();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        } finally {
            cursor.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        // The phone's provider returns a MIME type for the uris it serves. This stub gives null
        // for every uri.
        return null;
    }
}
