/*
 * Opens the settings and about screens from the main menu and checks the rate prompt across
 * launches. The open helper follows the intent the menu item started into a freshly built activity
 * and returns its preference fragment by tag. Clicks on preferences are followed by an idle so
 * that posted work and fragment changes finish before assertions. The tests read results back from
 * stored preferences, started and stopped services, and the latest dialog.
 */
package com.valsavo.contacttiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;

import com.valsavo.contacttiles.TileFactory.ServiceObserveContacts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsAboutRateTest extends AppCase {

    private PreferenceFragment open(ContactListActivity list, int menuItem, Class<? extends android.app.Activity> type, String fragmentTag) {
        shadowOf(list).clickMenuItem(menuItem);
        android.content.Intent intent = shadowOf(list).getNextStartedActivity();
        // The started intent must name the expected screen before it is built, so a menu wired to
        // the wrong activity fails here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        android.app.Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        // Idling lets the fragment transaction commit; without it the lookup by tag could return
        // null.
        idle();
        return (PreferenceFragment) screen.getFragmentManager().findFragmentByTag(fragmentTag);
    }

    private static void click(PreferenceFragment fragment, String key) {
        // The click passes the preference screen as its parent, as a real tap does.
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        idle();
    }

    @Test
    public void tileSizeCyclesAndWrapsAndAutoCreationStartsAndStopsTheObserver() {
        ContactListActivity list = startList();
        PreferenceFragment settings = open(list, R.id.action_settings, SettingsActivity.class, "settings_fragment");
        Preference size = settings.findPreference("pref_size_set");
        // The size preference cycles 96 → 360 → a third size → 96, and each step writes the pixel
        // length to Config.TILE_SIZE.
        assertEquals("Small 96x96", size.getSummary());
        click(settings, "pref_size_set");
        assertEquals("Medium 360x360", size.getSummary());
        assertEquals(360, tinyDB().getInt(Config.TILE_SIZE, 0));
        click(settings, "pref_size_set");
        // Two more clicks after Medium come back to Small, so the cycle has three steps and wraps
        // from the last one to the first.
        click(settings, "pref_size_set");
        assertEquals("Small 96x96", size.getSummary());
        assertEquals(96, tinyDB().getInt(Config.TILE_SIZE, 0));

        // Turning auto creation on stores the flag and starts the observer service; turning it off
        // stops that same service.
        click(settings, Config.AUTO_CREATION);
        assertTrue(tinyDB().getBoolean(Config.AUTO_CREATION, false));
        assertNotNull(nextStartedService(ServiceObserveContacts.class));
        click(settings, Config.AUTO_CREATION);
        assertEquals(ServiceObserveContacts.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndTheLicencesDialog() {
        PreferenceFragment about = open(startList(), R.id.action_about, AboutActivity.class, "about_fragment");
        assertEquals(about.getString(R.string.about_version), about.findPreference("pref_about_version").getTitle());
        click(about, "pref_about_libs");
        PreferenceFragment licences = (PreferenceFragment) about.getFragmentManager().findFragmentByTag("licDialog");
        // The licences fragment lists five entries.
        assertEquals(5, licences.getPreferenceScreen().getPreferenceCount());
        // Dismissing the dialog must also remove its fragment, so it does not return after the
        // screen is recreated.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertNull(about.getFragmentManager().findFragmentByTag("licDialog"));
    }

    @Test
    public void theRatePromptComesOnTheFifteenthLaunchAndNeverKeepsItAway() {
        // Launches 1 to 14 show no dialog; the prompt first appears on launch 15.
        for (int launch = 1; launch < 15; launch++) {
            startList();
            assertNull(latestDialogMessage());
        }
        ContactListActivity fifteenth = startList();
        assertEquals(fifteenth.getString(R.string.rate_message), latestDialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // Sixteen more launches go past the fifteen that brought the first prompt, so a count that
        // simply restarted would show it again within this loop.
        for (int launch = 0; launch < 16; launch++) {
            startList();
            assertNull(latestDialogMessage());
        }
    }
}
