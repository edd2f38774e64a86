/*
 * Checks the main contact list's search, multi-selection and single-tap edit. It reads the names
 * the adapter holds and the toolbar title, which shows the selection count during selection.
 */
package com.valsavo.contacttiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class ListSearchAndSelectionTest extends AppCase {

    @Test
    public void searchFiltersByNameIgnoringCaseAndClosingBringsTheWholeListBack() {
        ContactListActivity activity = startList();
        SearchView searchView = activity.findViewById(R.id.searchView);
        searchView.setIconified(false);
        // setQuery without submitting is enough to filter. "BRU" in upper case matches "Bruno
        // Diaz", so the filter ignores case.
        searchView.setQuery("BRU", false);
        assertEquals(Collections.singletonList("Bruno Diaz"), names(activity));

        // The close button first clears the query, then closes the search.
        View close = searchView.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
        close.performClick();
        close.performClick();
        // The order shows sorting ignores case too: a case-sensitive string sort would put "adam
        // Price" after the capitalised names.
        assertEquals(Arrays.asList("adam Price", "Bruno Diaz", "Clara Oswald"), names(activity));
        assertEquals(View.GONE, searchView.getVisibility());
    }

    @Test
    public void longPressStartsSelectionTapsToggleSelectAllAndBackClears() {
        ContactListActivity activity = startList();
        ListView list = listView(activity);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        // A long press on position 1 starts selection with one item; the taps then add position 2
        // and remove position 1 again.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        assertEquals("1", toolbar.getTitle().toString());
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("2", toolbar.getTitle().toString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("1", toolbar.getTitle().toString());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_select_all));
        assertEquals("3", toolbar.getTitle().toString());
        // Idling lets the list redraw its rows, so the first row's check mark reflects select all.
        idle();
        assertTrue(((android.widget.CheckedTextView) list.getChildAt(0).findViewById(R.id.ilc_checked_text)).isChecked());

        // The first back press only leaves selection mode and restores the app title; only the
        // second finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapWithNothingSelectedEditsThatContactAlone() {
        ContactListActivity activity = startList();
        ListView list = listView(activity);
        // With nothing selected, a tap starts the customize screen at once with a list holding
        // just that contact.
        list.performItemClick(list.getChildAt(2), 2, 2);
        android.content.Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomizeTilesActivity.class.getName(), started.getComponent().getClassName());
        java.util.ArrayList<ContactInfo> edited = started.getParcelableArrayListExtra(Config.CONTACTS_TO_EDIT);
        assertEquals(1, edited.size());
        // 101 is the NAME_RAW_CONTACT_ID of the contact at position 2, which ContactInfo carries
        // as contactID.
        assertEquals(101, edited.get(0).contactID);
        assertNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
    }
}
