/*
 * Checks the tile drawing rules of TileProperties on real bitmaps: how the palette becomes the
 * background, how initials are chosen, and the cat icon mode. Each test gets the properties from
 * the app in setUp, then sets a name and draws, comparing whole bitmaps with sameAs. Because a
 * single TileProperties object is reused, a setting changed earlier in a test stays in force for
 * every later draw in that test.
 */
package com.valsavo.contacttiles.TileFactory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;

import com.valsavo.contacttiles.AppCase;
import com.valsavo.contacttiles.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileRulesTest extends AppCase {

    private TileProperties tile;

    @Before
    public void setUp() {
        // The properties are fetched again before each test, so every test starts from the
        // settings the app holds.
        tile = TileProperties.getProperties(app);
    }

    private Bitmap draw(String name) {
        tile.setContactName(name);
        // Every draw goes through the same call with true, after the name has been set.
        return tile.generateBitmap(true);
    }

    @Test
    public void aPaletteOfNoColourOrOneIsAPlainColourAndOfMoreIsAPalette() {
        int[] palette = tile.getPalette();
        // An empty palette falls back to the colorPrimary colour and the name "#3f51b5", and
        // getPalette still returns the palette that was there before.
        tile.setPalette(new int[]{});
        assertEquals("color", tile.getBackgroundType());
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimary), tile.getBackgroundColor());
        assertEquals("#3f51b5", tile.getBackgroundName());
        assertArrayEquals(palette, tile.getPalette());

        // A single colour is treated as a plain colour; its name is the lowercase hex without the
        // alpha byte: 0xff112233 becomes "#112233".
        tile.setPalette(new int[]{0xff112233});
        assertEquals("color", tile.getBackgroundType());
        assertEquals(0xff112233, tile.getBackgroundColor());
        assertEquals("#112233", tile.getBackgroundName());

        int[] two = {0xff112233, 0xff445566};
        // Two or more colours make a palette, which is stored as given.
        tile.setPalette(two);
        assertEquals("palette", tile.getBackgroundType());
        assertArrayEquals(two, tile.getPalette());
    }

    @Test
    public void aNameAlwaysGetsTheSameBackgroundWhenNamesMatchColours() {
        int[] palette = app.getResources().getIntArray(R.array.pal_default);
        // The colour is chosen by hashing the name: the name's hashCode, made non-negative, modulo
        // the palette's length picks the index.
        int expected = palette[Math.abs("Clara Oswald".hashCode()) % palette.length];
        // Drawing another name in between must not change the colour chosen for the repeated name.
        for (String name : new String[]{"Clara Oswald", "Bruno Diaz", "Clara Oswald"}) draw(name);
        assertEquals(expected, tile.getBackgroundColor());
        // The tile's corner pixel shows that background colour.
        assertEquals(expected, draw("Clara Oswald").getPixel(0, 0));
    }

    @Test
    public void oneInitialOrTheFirstAndLastWordsInitialsWhenDoubled() {
        tile.setPalette(new int[]{0xff112233});
        // In single-initial mode, only the first letter counts, and both names start with A.
        assertTrue(draw("Anna Lee").sameAs(draw("Adam Kent")));
        tile.setLetterDouble(true);
        // In double mode, the initials come from the first and last words, so "Anna Maria Lee" and
        // "Alex Lee" both give AL, while a different last word changes them.
        assertTrue(draw("Anna Maria Lee").sameAs(draw("Alex Lee")));
        assertFalse(draw("Anna Maria Lee").sameAs(draw("Anna Maria Kent")));
        // A single word keeps its one initial.
        tile.setLetterDouble(false);
        // A one-word name draws the same tile in both modes.
        Bitmap single = draw("Anna");
        tile.setLetterDouble(true);
        assertTrue(single.sameAs(draw("Anna")));
        // An empty name has no initial and draws no tile.
        assertNull(draw(""));
    }

    @Test
    public void catsDifferByNameAndStayTheSameForOneName() {
        tile.setIconFont("cta_cat");
        Bitmap clara = draw("Clara Oswald");
        // In cat mode the bitmap is still as wide as the tile size.
        assertEquals(tile.getTileSize(), clara.getWidth());
        assertTrue(clara.sameAs(draw("Clara Oswald")));
        assertFalse(clara.sameAs(draw("Bruno Diaz")));
        // Choosing a normal font turns cat mode off.
        tile.setFontName("roboto_regular.ttf");
        assertFalse(tile.getCatMode());
    }
}
