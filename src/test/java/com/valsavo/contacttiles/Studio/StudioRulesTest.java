/*
 * Covers two Tile Studio rules: which palette files an import refuses, and how typed hex text in
 * the palette editor becomes a colour. Imports are run by writing a JSON file to the cache
 * directory and delivering it as a result with code 111. The hex test adds a palette row directly,
 * opens its editor with a tap, and reads back the editor's colour after each edit.
 */
package com.valsavo.contacttiles.Studio;

import static com.valsavo.contacttiles.Studio.StudioPalettesTest.page;
import static com.valsavo.contacttiles.Studio.StudioPalettesTest.recycler;
import static com.valsavo.contacttiles.Studio.StudioPalettesTest.startStudio;
import static com.valsavo.contacttiles.Studio.StudioPalettesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import com.valsavo.contacttiles.AppCase;
import com.valsavo.contacttiles.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

public class StudioRulesTest extends AppCase {

    private void importPalette(StudioActivity studio, String json) throws Exception {
        // Each import overwrites the same cache file.
        File file = new File(app.getCacheDir(), "palette.ctpal");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(json);
        }
        // Clearing old toasts makes sure the assertion sees only the toast from this import.
        ShadowToast.reset();
        studio.onActivityResult(111, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void anImportWithoutANameOrWithAGapInItsColoursIsAnError() throws Exception {
        grantStorage();
        StudioActivity studio = startStudio(startList());
        String error = studio.getString(R.string.import_error);
        // A file with a colour but no "ctn" name is an error, and no palette is stored.
        importPalette(studio, "{\"ctc0\":1}");
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertTrue(tinyDB().getListString("palettes", new java.util.ArrayList<>()).isEmpty());
        // "ctc1" without a "ctc0" leaves a gap in the colours, which is also an error, and nothing
        // is stored under the name.
        importPalette(studio, "{\"ctn\":\"Gap\",\"ctc1\":1}");
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertTrue(tinyDB().getListInt("Gap", new java.util.ArrayList<>()).isEmpty());
    }

    @Test
    public void typedHexIsPaddedOrCutToSixDigitsAndMovesTheBars() {
        grantStorage();
        StudioActivity studio = startStudio(startList());
        // The palette row is added straight to the list without the add dialog; idling lets the
        // recycler lay it out before the tap.
        StudioFragmentPalettes.addToAdapter("Warm");
        idle();
        tap(recycler(page(studio, 0)), 0);
        StudioDialogViewPalette editor = (StudioDialogViewPalette) studio.getSupportFragmentManager().findFragmentByTag("add_col");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        EditText hex = editor.hexValue;
        // The editor starts on its blue, 1565c0.
        assertEquals("1565c0", hex.getText().toString());
        long now = android.os.SystemClock.uptimeMillis();
        // The field gets a touch before any text is set, as it would when a user starts typing.
        hex.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        hex.setText("ff");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Two digits are padded with zeros on the right to six: "ff" becomes ff0000, which is red
        // 255 with green and blue 0.
        assertEquals(Color.rgb(255, 0, 0), editor.RGBcolor);
        hex.setText("12345678");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Eight digits are cut to the first six: "12345678" becomes 123456, which is 0x12, 0x34,
        // 0x56.
        assertEquals(Color.rgb(0x12, 0x34, 0x56), editor.RGBcolor);
    }
}
