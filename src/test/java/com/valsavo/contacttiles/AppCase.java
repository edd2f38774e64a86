package com.valsavo.contacttiles;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.valsavo.contacttiles.Studio.StudioActivity;
import com.valsavo.contacttiles.Studio.StudioFragmentFonts;
import com.valsavo.contacttiles.Studio.StudioFragmentPalettes;
import com.valsavo.contacttiles.TileFactory.TileProperties;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ContactsProviderStandIn;
import stubs.Host;

/**
 * Base of the tests: the contacts stand-in seeded, and the app's singletons and static lists,
 * which keep the first context they get, cleared before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppCase {

    protected Application app;
    protected ContactsProviderStandIn contacts;

    @Before
    public void setUpHost() throws Exception {
        for (Class<?> singleton : new Class<?>[]{TinyDB.class, GetContactPhoto.class, CustomPaletteIcon.class, LicenceChecker.class}) {
            clear(singleton, "instance");
        }
        clear(TileProperties.class, "properties");
        // JobIntentService keeps each service's job scheduler, of the first context, in a static map.
        Field enqueuers = android.support.v4.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        StudioFragmentFonts.customFonts = null;
        StudioFragmentPalettes.customPalettes = null;
        StudioActivity.tinyDB = null;
        app = RuntimeEnvironment.getApplication();
        contacts = Host.installContacts();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Adds a contact to the stand-in, as another app on the phone would.
     */
    protected void addContact(int id, String name) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("_id", id);
        values.put("name_raw_contact_id", 100 + id);
        values.put("display_name", name);
        values.put("in_visible_group", 1);
        app.getContentResolver().insert(android.provider.ContactsContract.Contacts.CONTENT_URI, values);
    }

    /**
     * The photo data of a raw contact's first photo row, or null.
     */
    protected byte[] photo(int rawContactId) {
        android.database.Cursor cursor = app.getContentResolver().query(android.provider.ContactsContract.Data.CONTENT_URI, new String[]{"data15"},
                "raw_contact_id = ? AND mimetype = ?", new String[]{String.valueOf(rawContactId),
                        android.provider.ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE}, null);
        byte[] photo = cursor.moveToFirst() ? cursor.getBlob(0) : null;
        cursor.close();
        return photo;
    }

    protected TinyDB tinyDB() {
        return TinyDB.getInstance(app);
    }

    protected static void grantContacts() {
        Host.grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    protected static void grantStorage() {
        Host.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The Plus key: the unlocker app, installed from the store. Only a test installs it.
     */
    protected void installKey() {
        android.content.pm.PackageInfo key = new android.content.pm.PackageInfo();
        key.packageName = "com.oh1.unlocker";
        key.applicationInfo = new android.content.pm.ApplicationInfo();
        key.applicationInfo.packageName = key.packageName;
        shadowOf(app.getPackageManager()).installPackage(key);
        app.getPackageManager().setInstallerPackageName(key.packageName, "com.android.vending");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets worker threads (photo loading) finish and their posts to the main thread run.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    protected ContactListActivity startList() {
        grantContacts();
        return Robolectric.buildActivity(ContactListActivity.class).setup().get();
    }

    /**
     * Selects the contacts at these positions on the main screen, as the user would, and returns
     * the intent of the customize screen that edit starts.
     */
    protected static Intent editIntent(ContactListActivity activity, int... positions) {
        ListView list = listView(activity);
        if (positions.length == 1) {
            list.performItemClick(list.getChildAt(positions[0]), positions[0], positions[0]);
        } else {
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(positions[0]), positions[0], positions[0]);
            for (int i = 1; i < positions.length; i++) list.performItemClick(list.getChildAt(positions[i]), positions[i], positions[i]);
            shadowOf(activity).clickMenuItem(R.id.action_edit_selection);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static ListView listView(Activity activity) {
        return activity.findViewById(R.id.listView_contacts);
    }

    protected static List<String> names(Activity activity) {
        ListView list = listView(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ContactInfo) list.getAdapter().getItem(i)).contactName);
        }
        return names;
    }

    /**
     * The next service intent the app started, as the phone would receive it.
     */
    protected Intent nextStartedService(Class<?> service) {
        Intent intent = shadowOf(app).getNextStartedService();
        while (intent != null && !intent.getComponent().getClassName().equals(service.getName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        return intent;
    }

    protected static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                ? String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText()) : null;
    }
}
