/*
 * Drives the contact list screen as a user would. On first start, the permission fragment tagged
 * "perm" is shown, and its button asks for both read and write contacts access. A granted result
 * removes that fragment and fills the list, whose rows then load photos in the background. The
 * other tests check photo sampling on its own, the "pref_force" flag that also lists a hidden
 * contact, and that a denial leaves the permission screen in place.
 */
package com.valsavo.contacttiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;

import stubs.Host;

public class MainScreenTest extends AppCase {

    @Test
    public void asksForContactsPermissionThenListsVisibleContactsInNameOrderWithPhotos() throws Exception {
        ContactListActivity activity = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("perm"));

        activity.findViewById(R.id.buttonPermission).performClick();
        // The shadow activity records the request without answering it, so the test reads back
        // exactly which permissions were asked for.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)),
                new HashSet<>(Arrays.asList(asked)));
        // The grant is recorded before the callback runs, so anything the callback starts finds
        // both permissions held; the result is then delivered by hand with both codes granted.
        Host.grant(asked);
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();

        assertNull(activity.getFragmentManager().findFragmentByTag("perm"));
        // The order ignores letter case: the lowercase name comes first, although a plain
        // code-point order would put it after the capitalised names.
        assertEquals(Arrays.asList("adam Price", "Bruno Diaz", "Clara Oswald"), names(activity));
        ListView list = listView(activity);
        ImageView adam = list.getChildAt(0).findViewById(R.id.ilc_avatar_circle);
        ImageView clara = list.getChildAt(2).findViewById(R.id.ilc_avatar_circle);
        // Photos arrive off the main thread, so the test polls until the third row's image has
        // become a bitmap; the first contact has no photo and keeps the vector placeholder.
        waitFor(() -> clara.getDrawable() instanceof BitmapDrawable);
        assertEquals(R.drawable.vector_empty_av_circle, shadowOf(adam.getDrawable()).getCreatedFromResId());
        // The 200 px photo for a 40 dp (40 px) row is sampled by 4, the power of two below 5.
        assertEquals(50, ((BitmapDrawable) clara.getDrawable()).getBitmap().getWidth());

        // A row rebound to adam before Clara's photo has loaded keeps adam's placeholder.
        View row = list.getChildAt(2);
        // Binding the row to position 2 starts a photo load for it, and rebinding it at once to
        // position 0 must make that pending result land nowhere.
        list.getAdapter().getView(2, row, list);
        list.getAdapter().getView(0, row, list);
        // A fresh view for the same photo is used only to wait until that photo's load has
        // finished, so the check on the reused row comes after the stale result could have
        // arrived.
        ImageView another = list.getAdapter().getView(2, null, list).findViewById(R.id.ilc_avatar_circle);
        waitFor(() -> another.getDrawable() instanceof BitmapDrawable);
        ImageView rebound = row.findViewById(R.id.ilc_avatar_circle);
        assertEquals(R.drawable.vector_empty_av_circle, shadowOf(rebound.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aPhotoNoLargerThanTheTargetIsNotSampled() {
        // The target width of 200 equals the photo's own width, so the sample size stays 1 and the
        // decoded bitmap keeps all 200 pixels.
        assertEquals(200, GetContactPhoto.getInstance(app).getPhotoFromURI("content://com.android.contacts/contacts/1/photo", 200).getWidth());
    }

    @Test
    public void listsEveryContactWhenForced() {
        // With the force flag set, the contact missing from the normal list is included too, and
        // it still sorts last by name.
        tinyDB().putBoolean("pref_force", true);
        assertEquals(Arrays.asList("adam Price", "Bruno Diaz", "Clara Oswald", "Zed Hidden"), names(startList()));
    }

    @Test
    public void deniedPermissionKeepsThePermissionScreen() {
        ContactListActivity activity = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        // Only the read permission is answered here, and it is denied.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(activity.getFragmentManager().findFragmentByTag("perm"));
        assertTrue(activity.findViewById(R.id.fragment_container).isClickable());
    }
}
