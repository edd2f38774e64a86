package com.valsavo.contacttiles.TileFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.valsavo.contacttiles.AppCase;
import com.valsavo.contacttiles.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

@org.robolectric.annotation.Config(shadows = AutoCreationTest.RecordingJobScheduler.class)
public class AutoCreationTest extends AppCase {

    /**
     * Robolectric's job scheduler drops the work of enqueued jobs; this one keeps it, so the test
     * can run the job as the phone would.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<JobWorkItem> WORK = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            WORK.add(work);
            return super.enqueue(job, work);
        }
    }

    private void bootWith(boolean autoCreation) {
        tinyDB().putBoolean(Config.AUTO_CREATION, autoCreation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
    }

    @Test
    public void aNewContactGetsItsTileWhenTheSettingIsOn() {
        RecordingJobScheduler.WORK.clear();
        tinyDB().putBoolean(Config.AUTO_CREATION, true);
        startList();
        Intent observer = nextStartedService(ServiceObserveContacts.class);
        Robolectric.buildService(ServiceObserveContacts.class, observer).create().startCommand(0, 1);

        ContentValues contact = new ContentValues();
        contact.put("_id", 8);
        contact.put("name_raw_contact_id", 108);
        contact.put("display_name", "Nina New");
        contact.put("in_visible_group", 1);
        app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
        assertEquals(1, RecordingJobScheduler.WORK.size());
        TileServicesTest.runCreateTiles(RecordingJobScheduler.WORK.get(0).getIntent());

        Cursor cursor = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"data15"},
                "raw_contact_id = 108", null, null);
        cursor.moveToFirst();
        TileServicesTest.assertTile(cursor.getBlob(0));
        cursor.close();
        // The tile's own write is no new contact.
        assertEquals(1, RecordingJobScheduler.WORK.size());
    }

    @Test
    public void bootStartsTheObserverOnlyWhenTheSettingIsOn() {
        bootWith(false);
        assertNull(nextStartedService(ServiceObserveContacts.class));
        bootWith(true);
        assertEquals(ServiceObserveContacts.class.getName(), nextStartedService(ServiceObserveContacts.class).getComponent().getClassName());
    }
}
