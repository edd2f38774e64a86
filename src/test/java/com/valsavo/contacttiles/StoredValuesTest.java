/*
 * Checks two kinds of stored values: lists kept in the TinyDB preference store, and ContactInfo
 * written to and read back from a Parcel. A missing key returns the caller's default. Strings with
 * slashes and spaces, and ints that are negative or carry a full alpha byte, come back unchanged.
 * Both ContactInfo constructors survive a round trip through one parcel.
 */
package com.valsavo.contacttiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class StoredValuesTest extends AppCase {

    @Test
    public void listsComeBackAsStoredAndAMissingOneAsTheDefault() {
        TinyDB db = tinyDB();
        // Neither key has been written, so each getter returns the default it was given.
        assertEquals(Arrays.asList("a"), db.getListString("none", new ArrayList<>(Arrays.asList("a"))));
        assertArrayEquals(new int[]{1}, db.getArrayInt("none", new int[]{1}));
        db.putListString("fonts", new ArrayList<>(Arrays.asList("/a/b.ttf", "c d.ttf")));
        assertEquals(Arrays.asList("/a/b.ttf", "c d.ttf"), db.getListString("fonts", null));
        // Storing null leaves the earlier list in place, so two entries still come back.
        db.putListString("fonts", null);
        assertEquals(2, db.getListString("fonts", null).size());
        // As an int, 0xff112233 is negative, and it comes back from both the list and the array
        // getter alongside -1 and 0.
        db.putListInt("Warm", new ArrayList<>(Arrays.asList(-1, 0, 0xff112233)));
        assertEquals(Arrays.asList(-1, 0, 0xff112233), db.getListInt("Warm", null));
        assertArrayEquals(new int[]{-1, 0, 0xff112233}, db.getArrayInt("Warm", null));
    }

    @Test
    public void contactsTravelWholeThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        new ContactInfo(101, "Clara Oswald", "thumb", "full").writeToParcel(parcel, 0);
        // The second constructor takes a tile length instead of photo URIs, and the parcel must
        // keep that field too.
        new ContactInfo(102, "adam Price", 512).writeToParcel(parcel, 0);
        // Reading starts again from position 0, and the values come back in the order they were
        // written: the first contact, then the second.
        parcel.setDataPosition(0);
        ContactInfo clara = ContactInfo.CREATOR.createFromParcel(parcel);
        ContactInfo adam = ContactInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(Arrays.asList(101, "Clara Oswald", "thumb", "full"), Arrays.asList(clara.contactID, clara.contactName, clara.photoThumbURI, clara.photoFullURI));
        assertEquals(Arrays.asList(102, "adam Price", 512), Arrays.asList(adam.contactID, adam.contactName, adam.tileLength));
    }
}
