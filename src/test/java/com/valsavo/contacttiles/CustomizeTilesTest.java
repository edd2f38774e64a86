/*
 * Drives the customize screen as a user reaches it, from a selection on the main list, and checks
 * that each control redraws the avatar preview and stores its setting. Most checks compare the
 * preview bitmap before and after an action, then read back TinyDB keys, row summaries and row
 * visibility. Picker tests find DialogPagedPicker by its "PICKER" tag, click a page's grid, and
 * expect the dialog to be gone afterwards.
 */
package com.valsavo.contacttiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.valsavo.contacttiles.PickerDialog.DialogPagedPicker;
import com.valsavo.contacttiles.TileFactory.TileProperties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

/**
 * NATIVE graphics draws real pixels, so sameAs and getPixel compare actual images of the preview.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomizeTilesTest extends AppCase {

    private CustomizeTilesActivity activity;

    /**
     * Opens the customize screen from the main screen for the contacts at these list positions.
     */
    private CustomizeTilesActivity start(int... positions) {
        activity = Robolectric.buildActivity(CustomizeTilesActivity.class, editIntent(startList(), positions)).setup().get();
        // Advances the main looper's clock by 1.3 seconds, so work posted with a delay of up to
        // that long runs before the test reads the preview and the progress layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        return activity;
    }

    private Bitmap preview() {
        return ((BitmapDrawable) ((android.widget.ImageView) activity.findViewById(R.id.av)).getDrawable()).getBitmap();
    }

    private void assertPreviewChanges(Runnable control) {
        Bitmap before = preview();
        control.run();
        // Idling runs the redraws the control posted to the main thread; without it the preview
        // could still hold the old image.
        idle();
        assertFalse(before.sameAs(preview()));
    }

    private void seek(int id, int progress) {
        assertPreviewChanges(() -> ((SeekBar) activity.findViewById(id)).setProgress(progress));
    }

    private void toggle(int id) {
        assertPreviewChanges(() -> ((Switch) activity.findViewById(id)).toggle());
    }

    private String summary(int rowId) {
        TextView summary = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(rowId)).getChildAt(1)).getChildAt(1);
        // A hidden summary reads as null, so a check can tell hidden text apart from shown text.
        return summary.getVisibility() == View.VISIBLE ? summary.getText().toString() : null;
    }

    /**
     * Opens the picker from a row and returns the page fragments, as the tabs show them.
     */
    private List<Fragment> openPicker(int rowId) {
        activity.findViewById(rowId).performClick();
        idle();
        DialogPagedPicker picker = (DialogPagedPicker) activity.getSupportFragmentManager().findFragmentByTag("PICKER");
        assertNotNull(picker);
        // Relies on both pages having been added in tab order, so index 0 is fonts or palettes and
        // index 1 is icons or colours.
        return picker.getChildFragmentManager().getFragments();
    }

    private void clickGridItem(Fragment page, int position) {
        AdapterView<?> grid = page.getView().findViewById(R.id.grid_view);
        // A null view is passed; the fonts page listener reads its item from the adapter by
        // position and never uses the view.
        assertPreviewChanges(() -> grid.performItemClick(null, position, position));
        // Lets the picker's dismissal complete, after which its tag must no longer be found.
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PICKER"));
    }

    @Test
    public void everyControlChangesThePreview() {
        start(2);
        assertNotNull(preview());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_layout).getVisibility());
        seek(R.id.seekbar_av_transparency, 40);
        seek(R.id.seekbar_av_shadow, 255);
        seek(R.id.seekbar_av_letter_size, 20);
        toggle(R.id.switch_double_letter);
        assertPreviewChanges(() -> activity.findViewById(R.id.row_avatar_brightness).performClick());
        assertEquals(1, tinyDB().getInt(Config.AVATAR_BRIGHNTESS_MODE, 0));
        // The second click is made without comparing the preview. The third must change it again
        // and leave the inverted colour row shown, with its own seek bar.
        activity.findViewById(R.id.row_avatar_brightness).performClick();
        assertPreviewChanges(() -> activity.findViewById(R.id.row_avatar_brightness).performClick());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.row_inverted_color).getVisibility());
        seek(R.id.seekbar_inverted_color, 10);
        toggle(R.id.switch_background_gradient);
        // Without name matching the colour is drawn at random; with it, the name gives it back.
        Bitmap matched = preview();
        Switch match = activity.findViewById(R.id.switch_match_name_color);
        match.toggle();
        assertEquals(activity.getString(R.string.match_name_warn), summary(R.id.row_background_match));
        // The default passed is true, so the check fails if the switch stored nothing instead of
        // false.
        assertFalse(tinyDB().getBoolean(Config.MATCH_COLOR_NAME, true));
        match.toggle();
        // Switching matching back on must rebuild exactly the image from before it was switched
        // off.
        assertTrue(matched.sameAs(preview()));
    }

    /**
     * Picks the first colour of the first group on the Colours page, #f44336.
     */
    private void pickFirstColour() {
        Fragment colours = openPicker(R.id.row_background_color).get(1);
        ExpandableListView groups = colours.getView().findViewById(R.id.expandable_list_view);
        groups.expandGroup(0);
        // The child row is built straight from the adapter for group 0, child 0, instead of being
        // looked up among the list's laid-out children.
        View child = groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups);
        AdapterView<?> grid = child.findViewById(R.id.grid_view_child);
        assertPreviewChanges(() -> grid.performItemClick(null, 0, 0));
        assertEquals("#f44336", summary(R.id.row_background_color));
    }

    @Test
    public void backgroundPickerPalettesAndColoursChangeThePreview() {
        start(2);
        pickFirstColour();
        // A fixed colour hides the name matching row; the random palette below shows it again.
        assertEquals(View.GONE, activity.findViewById(R.id.match_name_row).getVisibility());

        clickGridItem(openPicker(R.id.row_background_color).get(0), 0);
        assertEquals(activity.getString(R.string.pal_random), summary(R.id.row_background_color));
        assertEquals(R.drawable.pal_random, tinyDB().getInt(Config.PALETTE_TYPE, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.match_name_row).getVisibility());
    }

    @Test
    public void aColourPickedAfterTheRandomPaletteIsDrawnAndApplied() {
        start(2);
        clickGridItem(openPicker(R.id.row_background_color).get(0), 0);
        pickFirstColour();
        // The colour still wins when picked after the random palette: the preview's top-left pixel
        // is that opaque colour.
        assertEquals(0xfff44336, preview().getPixel(0, 0));
        // Apply draws each contact's tile with MakeTile from the same properties.
        assertEquals(0xfff44336, new com.valsavo.contacttiles.TileFactory.MakeTile(activity).generateTileBitmap("Bruno Diaz").getPixel(0, 0));
    }

    @Test
    public void avatarPickerIconsThenFontBringLettersBack() {
        start(2);
        List<Fragment> pages = openPicker(R.id.row_change_avatar);
        // The icons page is index 1; its first icon switches the avatar source and hides the
        // double letter row.
        clickGridItem(pages.get(1), 0);
        assertEquals(Config.AVATAR_SOURCE_ICON_FONT, tinyDB().getInt(Config.AVATAR_SOURCE, -1));
        assertEquals(View.GONE, activity.findViewById(R.id.double_letter_row).getVisibility());

        // Index 0 is the fonts page, whose position 0 is always the bundled font.
        clickGridItem(openPicker(R.id.row_change_avatar).get(0), 0);
        assertEquals(Config.AVATAR_SOURCE_LOCAL_FONT, tinyDB().getInt(Config.AVATAR_SOURCE, -1));
        assertEquals("roboto_regular.ttf", tinyDB().getString(Config.FONT_NAME, null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.double_letter_row).getVisibility());
        assertEquals("roboto_regular.ttf", summary(R.id.row_change_avatar));
    }

    @Test
    public void aStudioFontDrawsTheLetters() throws Exception {
        grantStorage();
        java.io.File font = com.valsavo.contacttiles.Studio.StudioFontsTest.fontOnStorage(app);
        // The font file and the list are stored before start, because the fonts page reads the
        // list, and drops paths with no file, when its view is created.
        tinyDB().putListString(Config.ACTIVE_FONTS_LIST, new java.util.ArrayList<>(java.util.Collections.singletonList(font.getPath())));
        start(2);
        // Position 1 is the first Studio font, after the bundled font at 0; its row shows only the
        // file name.
        clickGridItem(openPicker(R.id.row_change_avatar).get(0), 1);
        assertEquals("Bold.ttf", summary(R.id.row_change_avatar));
        assertEquals(font.getPath(), tinyDB().getString(Config.LOCAL_FONT_SOURCE, null));
    }

    @Test
    public void severalContactsShowTheInfoDialogOnceAcknowledged() {
        // Two positions take the long-press-and-edit path in editIntent instead of a single tap.
        start(2, 1);
        assertEquals(activity.getString(R.string.info_dialog_message), latestDialogMessage());
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button clears the flag stored under "DSPSLG"; the default of true makes the
        // check fail if the flag was never written.
        assertFalse(tinyDB().getBoolean("DSPSLG", true));
    }
}
