/*
 * Checks what the key unlocks. With six contacts and no key, asking to edit all six yields no
 * intent and shows the upgrade dialog, whose positive button opens the app's store page. With the
 * key installed, all six go into the edit intent. Saving tiles from the selection menu without the
 * key shows the same dialog with the save message and starts no save service.
 */
package com.valsavo.contacttiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;

public class PlusTest extends AppCase {

    private ContactListActivity startWithSixContacts() {
        // Ids 5 to 7 add three contacts to the three the list already shows, giving six rows.
        for (int id = 5; id <= 7; id++) addContact(id, "Extra " + id);
        return startList();
    }

    @Test
    public void editingASixthContactWithoutTheKeyShowsGetPlus() {
        ContactListActivity activity = startWithSixContacts();
        // Six positions are one more than the number allowed without the key, so no edit intent is
        // built and the dialog takes its place.
        assertNull(editIntent(activity, 0, 1, 2, 3, 4, 5));
        assertEquals(activity.getString(R.string.dialog_plus_req_msg_edit), latestDialogMessage());
        // Its store button opens the app's store page.
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.valsavo.contacttiles",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theKeyLetsSixContactsBeEdited() {
        installKey();
        ContactListActivity activity = startWithSixContacts();
        // The edit intent carries the selected contacts as a parcelable list under
        // Config.CONTACTS_TO_EDIT.
        assertEquals(6, editIntent(activity, 0, 1, 2, 3, 4, 5).getParcelableArrayListExtra(Config.CONTACTS_TO_EDIT).size());
    }

    @Test
    public void savingPhotosWithoutTheKeyShowsGetPlus() {
        ContactListActivity activity = startList();
        // A long click on the third row starts a selection, so the save tiles menu item then acts
        // on that contact.
        listView(activity).getOnItemLongClickListener().onItemLongClick(listView(activity), null, 2, 2);
        shadowOf(activity).clickMenuItem(R.id.action_save_tiles);
        assertEquals(activity.getString(R.string.dialog_plus_req_msg_save), latestDialogMessage());
        assertNull(nextStartedService(com.valsavo.contacttiles.TileFactory.ServiceSaveTiles.class));
    }
}
