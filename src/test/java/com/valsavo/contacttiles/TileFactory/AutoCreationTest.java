/*
 * Checks automatic tile creation for new contacts. With the setting on, starting the list starts
 * the contacts observer. Adding a contact then enqueues exactly one job, and the shadow scheduler
 * records the job's work item. Running that work through TileServicesTest draws the new contact's
 * tile, and the tile's own write does not enqueue a second job. At boot, the observer starts only
 * when the setting is on.
 */
package com.valsavo.contacttiles.TileFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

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
        /**
         * The list is static, so it is shared across tests and is cleared at the start of the test
         * that counts it.
         */
        static final List<JobWorkItem> WORK = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            WORK.add(work);
            // The super call still enqueues the job, so the scheduler's own records stay as they
            // would be without this shadow.
            return super.enqueue(job, work);
        }
    }

    private void bootWith(boolean autoCreation) {
        // The flag is stored before the boot broadcast, because the receiver reads it when the
        // broadcast arrives.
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
        // The observer is created from the intent the list actually started and given one start
        // command, so it is registered before the contact is added.
        Robolectric.buildService(ServiceObserveContacts.class, observer).create().startCommand(0, 1);

        addContact(8, "Nina New");
        // One new contact gives exactly one enqueued work item.
        assertEquals(1, RecordingJobScheduler.WORK.size());
        // Running the recorded work's intent carries out the tile creation the job would do.
        TileServicesTest.runCreateTiles(RecordingJobScheduler.WORK.get(0).getIntent());

        // The new contact's tile is expected on the photo for id 108.
        TileServicesTest.assertTile(photo(108));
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
