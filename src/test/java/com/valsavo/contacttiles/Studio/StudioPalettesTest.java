/*
 * Holds the Tile Studio helpers that the other studio tests import statically: open the studio
 * from the menu, find a page and its recycler, and tap or swipe rows with real touch events. The
 * palette test then walks a palette through its whole life. It is added through a name dialog,
 * filled with colours in the editor, exported to a .ctpal JSON file, deleted while in use, and
 * imported again from that file. Stored values are checked through TinyDB and the static
 * StudioFragmentPalettes.customPalettes list.
 */
package com.valsavo.contacttiles.Studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.valsavo.contacttiles.AppCase;
import com.valsavo.contacttiles.Config;
import com.valsavo.contacttiles.ContactListActivity;
import com.valsavo.contacttiles.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

public class StudioPalettesTest extends AppCase {

    /**
     * Opens the Tile Studio from the main screen's menu, as the user does.
     */
    static StudioActivity startStudio(ContactListActivity list) {
        shadowOf(list).clickMenuItem(R.id.action_studio);
        // The studio is built from the intent the menu item actually started, so any extras on it
        // reach the activity.
        StudioActivity studio = Robolectric.buildActivity(StudioActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        idle();
        return studio;
    }

    static RecyclerView recycler(View page) {
        return page.findViewById(R.id.studio_recycler);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both set to now, with no meta keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Recycling returns the event to the system pool once the view has handled it.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(RecyclerView recycler, int position) {
        View row = recycler.getChildAt(position);
        // The touch goes to the centre of the row, in the recycler's own coordinates.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        touch(recycler, MotionEvent.ACTION_DOWN, x, y);
        touch(recycler, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /**
     * Drags the row off to the right, as a swipe, and lets the swipe animation end.
     */
    static void swipe(RecyclerView recycler, int position) {
        View row = recycler.getChildAt(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        touch(recycler, MotionEvent.ACTION_DOWN, x, y);
        // The move events go right in 20 px steps up to the recycler's full width, so the drag
        // builds up the way a finger's would rather than jumping in one event. For a 400 px wide
        // list, that is 20 moves.
        for (int dx = 20; dx <= recycler.getWidth(); dx += 20) touch(recycler, MotionEvent.ACTION_MOVE, x + dx, y);
        touch(recycler, MotionEvent.ACTION_UP, x + recycler.getWidth(), y);
        // Two seconds of looper time let the swipe animation finish, so the removal has happened
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static View page(StudioActivity studio, int index) {
        // Page 0 is the palettes page and page 1 the fonts page, in the order the fragments were
        // added.
        return studio.getSupportFragmentManager().getFragments().get(index).getView();
    }

    private StudioFragmentPalettes.DialogAddPalette addDialog(View page, StudioActivity studio) {
        page.findViewById(R.id.studio_button).performClick();
        idle();
        // Idling first lets the dialog fragment tagged "add_pal" commit, so the lookup can find
        // it.
        return (StudioFragmentPalettes.DialogAddPalette) studio.getSupportFragmentManager().findFragmentByTag("add_pal");
    }

    private static Object add(StudioFragmentPalettes.DialogAddPalette dialog, String name) {
        dialog.paletteName.setText(name);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The field's error text is the result: null means the name was accepted.
        return dialog.til.getError();
    }

    @Test
    public void addEditExportDeleteAndImportAPalette() throws Exception {
        grantStorage();
        StudioActivity studio = startStudio(startList());
        View palettes = page(studio, 0);

        StudioFragmentPalettes.DialogAddPalette dialog = addDialog(palettes, studio);
        String refused = studio.getString(R.string.studio_empty_name_warn);
        // An empty name, a name with a leading space and a 21-character name are all refused with
        // the same warning; the plain name is accepted.
        assertEquals(refused, add(dialog, ""));
        assertEquals(refused, add(dialog, " Warm"));
        assertEquals(refused, add(dialog, "A name of 21 letters."));
        assertNull(add(dialog, "Warm"));
        assertEquals(Collections.singletonList("Warm"), StudioFragmentPalettes.customPalettes);
        // A new dialog is needed because the accepted one has closed, and the repeated name gets
        // the duplicate warning.
        assertEquals(studio.getString(R.string.studio_double_name_warn), add(addDialog(palettes, studio), "Warm"));

        // The editor opens on a tap; its bars start at its blue, Add adds that colour.
        tap(recycler(palettes), 0);
        StudioDialogViewPalette editor = (StudioDialogViewPalette) studio.getSupportFragmentManager().findFragmentByTag("add_col");
        assertNotNull(editor);
        // Half a second lets the editor's bars settle at their starting colour before Add is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AlertDialog editorDialog = (AlertDialog) editor.getDialog();
        editorDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        editorDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Each press of Add appends the current colour, rgb(21, 101, 192), so two presses give two
        // equal swatches.
        assertEquals(Arrays.asList(Color.rgb(21, 101, 192), Color.rgb(21, 101, 192)), editor.colorsList);
        // No swatch is selected yet, so the negative button, which applies an edit, is disabled.
        assertFalse(editorDialog.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
        // A tapped swatch can be changed, and a swiped one goes.
        tap(editor.colorsRecycler, 0);
        ((SeekBar) editorDialog.findViewById(R.id.seekBarRED)).setProgress(255);
        editorDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After red is set to 255 on the tapped swatch, only its red part changes: rgb(21, 101,
        // 192) becomes rgb(255, 101, 192).
        assertEquals(Color.rgb(255, 101, 192), (int) editor.colorsList.get(0));
        // Swiping the second swatch removes it and leaves the edited first one.
        swipe(editor.colorsRecycler, 1);
        assertEquals(Collections.singletonList(Color.rgb(255, 101, 192)), editor.colorsList);

        editorDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // The neutral button exports to ContactTiles/Palettes/<name>.ctpal on external storage,
        // keeping the name under "ctn" and the colours under "ctc0", "ctc1" and so on.
        File exported = new File(Environment.getExternalStorageDirectory(), "ContactTiles/Palettes/Warm.ctpal");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(exported.toPath())));
        assertEquals("Warm", json.getString("ctn"));
        assertEquals(Color.rgb(255, 101, 192), json.getInt("ctc0"));
        // The same colours are stored in TinyDB under the palette's name.
        assertEquals(Collections.singletonList(Color.rgb(255, 101, 192)), tinyDB().getListInt("Warm", null));

        // Back closes a reopened editor for good.
        tap(recycler(palettes), 0);
        ((StudioDialogViewPalette) studio.getSupportFragmentManager().findFragmentByTag("add_col")).getDialog().onBackPressed();
        idle();
        // The dialog fragment is removed, not just hidden.
        assertNull(studio.getSupportFragmentManager().findFragmentByTag("add_col"));

        // Deleting the palette in use brings the default back.
        tinyDB().putString(Config.BACKGROUND_NAME, "Warm");
        // The palette in use is swiped away, so the icon and the type fall back to the default
        // palette's drawable and array ids.
        swipe(recycler(palettes), 0);
        assertTrue(StudioFragmentPalettes.customPalettes.isEmpty());
        assertEquals(R.drawable.pal_default, tinyDB().getInt(Config.PALETTE_ICON, 0));
        assertEquals(studio.getResources().getIdentifier("pal_default", "array", studio.getPackageName()),
                tinyDB().getInt(Config.PALETTE_TYPE, 0));

        // Code 111 is the palette import result; the exported file restores the palette's name and
        // its colours.
        studio.onActivityResult(111, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));
        assertEquals(Collections.singletonList("Warm"), tinyDB().getListString("palettes", null));
        assertEquals(Collections.singletonList(Color.rgb(255, 101, 192)), tinyDB().getListInt("Warm", null));
    }
}
