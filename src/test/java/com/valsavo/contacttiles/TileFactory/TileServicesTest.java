package com.valsavo.contacttiles.TileFactory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.ContactsContract;

import com.valsavo.contacttiles.AppCase;
import com.valsavo.contacttiles.ContactInfo;
import com.valsavo.contacttiles.ContactListActivity;
import com.valsavo.contacttiles.CustomizeTilesActivity;
import com.valsavo.contacttiles.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class TileServicesTest extends AppCase {

    /**
     * The phone's part: runs the job the app handed to ServiceCreateTiles.
     */
    static void runCreateTiles(Intent intent) {
        // create() runs the service's onCreate. onHandleWork is then called directly on the test
        // thread, so every photo write has finished before the next assertion.
        Robolectric.buildService(ServiceCreateTiles.class, intent).create().get().onHandleWork(intent);
    }

    /**
     * A tile must pass two checks: its bytes must end with the marker, and the whole array must
     * still decode as an image. decodeByteArray gives null when it cannot, so the trailing marker
     * must not break decoding.
     */
    static void assertTile(byte[] tile) {
        assertNotNull(tile);
        // The marker string is encoded in the default charset and followed by one NUL byte. A
        // marker "AB", for example, requires the last three bytes to be 'A', 'B', 0.
        byte[] marker = (Tile.CT_MARKER + "\0").getBytes();
        assertArrayEquals(marker, Arrays.copyOfRange(tile, tile.length - marker.length, tile.length));
        assertNotNull(BitmapFactory.decodeByteArray(tile, 0, tile.length));
    }

    @Test
    public void applyStoresATileAsEachContactsPhotoAndTheListRefreshes() {
        ContactListActivity list = startList();
        CustomizeTilesActivity customize = Robolectric.buildActivity(CustomizeTilesActivity.class, editIntent(list, 0, 2)).setup().get();
        // Menu item id 13 must be the one that finishes the activity and starts
        // ServiceCreateTiles, as the next two lines require.
        shadowOf(customize).clickMenuItem(13);
        assertTrue(customize.isFinishing());
        runCreateTiles(nextStartedService(ServiceCreateTiles.class));

        byte[] photo = photo(102);
        assertTile(photo);
        assertTile(photo(101));
        idle();
        // adam Price had no photo: his row now names one.
        assertNotNull(((ContactInfo) listView(list).getAdapter().getItem(0)).photoThumbURI);
    }

    @Test
    public void aContactWithAnEmptyNameGetsNoTile() {
        // Contact 102 has an empty display name and 104 a real one. Only 104 may end up with a
        // photo.
        java.util.ArrayList<ContactInfo> contacts = new java.util.ArrayList<>(Arrays.asList(
                new ContactInfo(102, "", null, null), new ContactInfo(104, "Bruno Diaz", null, null)));
        runCreateTiles(new Intent(app, ServiceCreateTiles.class).putParcelableArrayListExtra("contactsList", contacts));
        assertNull(photo(102));
        assertTile(photo(104));
    }

    @Test
    public void removalAppliesItsUpdatesInBatchesOfAHundred() {
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("raw_contact_id", 104);
        row.put("mimetype", ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        row.put("data15", new byte[]{1});
        // Inserts 150 photo rows, all for raw contact 104, through the resolver. That is more than
        // a hundred, so clearing them needs a second, partial batch of 50.
        for (int i = 0; i < 150; i++) app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
        Intent intent = new Intent(app, ServiceRemoveTiles.class).putParcelableArrayListExtra("contactsList",
                new java.util.ArrayList<>(Arrays.asList(new ContactInfo(104, "Bruno Diaz", null, null))));
        Robolectric.buildService(ServiceRemoveTiles.class, intent).create().get().onHandleWork(intent);
        // Counts every data row that still holds photo bytes, for any contact, not only 104.
        Cursor left = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "data15 IS NOT NULL", null, null);
        assertEquals(1, left.getCount());
        left.close();
    }

    @Test
    public void removeTilesClearsThePhotosOfTheSelectedContacts() {
        ContactListActivity list = startList();
        // A long click on row 2 starts a selection with that row alone.
        listView(list).getOnItemLongClickListener().onItemLongClick(listView(list), null, 2, 2);
        shadowOf(list).clickMenuItem(R.id.action_remove_tiles);
        Intent intent = nextStartedService(ServiceRemoveTiles.class);
        Robolectric.buildService(ServiceRemoveTiles.class, intent).create().get().onHandleWork(intent);

        assertNull(photo(101));
        idle();
        assertNull(((ContactInfo) listView(list).getAdapter().getItem(2)).photoFullURI);
    }

    @Test
    public void savePhotosWritesEachPhotoAsAPngAndToastsTheCount() {
        installKey();
        grantStorage();
        ContactListActivity list = startList();
        listView(list).getOnItemLongClickListener().onItemLongClick(listView(list), null, 0, 0);
        // A long click on row 0 and a click on row 2 select two rows. Only one PNG and a count of
        // 1 are still expected.
        listView(list).performItemClick(null, 2, 2);
        shadowOf(list).clickMenuItem(R.id.action_save_tiles);
        Intent intent = nextStartedService(ServiceSaveTiles.class);
        // This service is driven through onHandleIntent rather than onHandleWork, again
        // synchronously.
        Robolectric.buildService(ServiceSaveTiles.class, intent).create().get().onHandleIntent(intent);
        idle();

        File tiles = new File(Environment.getExternalStorageDirectory(), "ContactTiles/Tiles");
        // The file is named as id_Name, with underscores in place of spaces. Contact 101 "Clara
        // Oswald" gives 101_Clara_Oswald.png.
        assertEquals(Arrays.asList("101_Clara_Oswald.png"), Arrays.asList(tiles.list()));
        assertEquals(200, BitmapFactory.decodeFile(new File(tiles, "101_Clara_Oswald.png").getPath()).getWidth());
        assertEquals("1 photo saved", ShadowToast.getTextOfLatestToast());
    }
}
