/*
 * Imports a custom font in the Tile Studio's fonts page. The storage permission fragment comes
 * first and goes away once the permission is granted. The page's button starts the document picker
 * with request code 222. Picked results are then fed back by hand: a valid file is added once, a
 * second pick of the same file only warns, an unusable document gives an error toast, and a swipe
 * removes the font. StudioFragmentFonts.customFonts is a static list, so the test reads its
 * contents directly.
 */
package com.valsavo.contacttiles.Studio;

import static com.valsavo.contacttiles.Studio.StudioPalettesTest.page;
import static com.valsavo.contacttiles.Studio.StudioPalettesTest.recycler;
import static com.valsavo.contacttiles.Studio.StudioPalettesTest.startStudio;
import static com.valsavo.contacttiles.Studio.StudioPalettesTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;

import com.valsavo.contacttiles.AppCase;
import com.valsavo.contacttiles.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudioFontsTest extends AppCase {

    /**
     * A font file on the phone's storage, copied from the app's own bold font.
     */
    public static File fontOnStorage(android.content.Context context) throws Exception {
        // Files.copy throws if the target already exists, so this helper can only be called once
        // per storage directory.
        File font = new File(Environment.getExternalStorageDirectory(), "Fonts/Bold.ttf");
        font.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open("roboto_bold.ttf")) {
            Files.copy(in, font.toPath());
        }
        return font;
    }

    @Test
    public void storagePermissionFirstThenImportAFontOnceAndSwipeItAway() throws Exception {
        StudioActivity studio = startStudio(startList());
        assertNotNull(studio.getFragmentManager().findFragmentByTag("perm"));
        studio.findViewById(R.id.buttonPermission).performClick();
        String[] asked = shadowOf(studio).getLastRequestedPermission().requestedPermissions;
        grantStorage();
        // A single granted code answers the request, after grantStorage has already granted the
        // permission on the host.
        studio.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertNull(studio.getFragmentManager().findFragmentByTag("perm"));

        File font = fontOnStorage(studio);
        View fonts = page(studio, 1);
        fonts.findViewById(R.id.studio_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(studio).getNextStartedActivityForResult();
        // 222 identifies the font pick when the result comes back to the activity.
        assertEquals(222, picker.requestCode);
        // The document picker's answer for the file.
        Intent picked = new Intent().setData(DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Fonts/Bold.ttf"));
        // The result is delivered against the same intent the picker was started with, so it
        // reaches the activity under code 222.
        shadowOf(studio).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        idle();
        // The stored entry is the absolute path of the file on storage, resolved from the document
        // id "primary:Fonts/Bold.ttf".
        assertEquals(Collections.singletonList(font.getPath()), StudioFragmentFonts.customFonts);
        assertEquals(1, recycler(fonts).getAdapter().getItemCount());

        // A download's document id has no colon, and names no font file: an error, not a crash.
        shadowOf(studio).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "1234")));
        // Nothing is added by the bad pick: the list still holds one font, as the next check
        // shows.
        assertEquals(studio.getString(R.string.font_error), ShadowToast.getTextOfLatestToast());

        shadowOf(studio).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        assertEquals(studio.getString(R.string.font_exist), ShadowToast.getTextOfLatestToast());
        // A duplicate path is refused, so the list keeps a single entry.
        assertEquals(1, StudioFragmentFonts.customFonts.size());

        swipe(recycler(fonts), 0);
        assertTrue(StudioFragmentFonts.customFonts.isEmpty());
    }
}
