/*
 * Sets the base for tile makers. Subclasses draw a bitmap for a contact name and turn it into
 * photo bytes, and the shared helpers compress a bitmap to PNG and append a fixed text marker
 * after the image bytes.
 */
package com.valsavo.contacttiles.TileFactory;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/*
* This is the blueprint for a TILE.
* A TILE is a byte array which then can be used to set a contact's "Photo" field
* */

public abstract class Tile {

    public abstract Bitmap generateTileBitmap(String contactName);

    public abstract byte[] generateTileByteArray(String contactName, int contactID);

    /**
     * Appended to every tile made through bitmapToByteArray, as its bytes followed by one zero
     * byte.
     */
    public static final String CT_MARKER = "tile_marker";


    protected static byte[] makeTaggedTile(byte[] tileAsByteArray) {
        byte[] ctTag = makeTextBlock(CT_MARKER);
        // For example, a 500-byte PNG gives a 512-byte result: bytes 0 to 499 are the image, 500
        // to 510 are the 11 marker characters and 511 is the zero.
        byte[] taggedTile = new byte[tileAsByteArray.length + ctTag.length];
        ByteBuffer tileWithMarker = ByteBuffer.wrap(taggedTile);
        tileWithMarker.put(tileAsByteArray);
        tileWithMarker.put(ctTag);
        return taggedTile;
    }


    private static byte[] makeTextBlock(String textInfo) {
        byte[] textInfoAsBytes = new byte[textInfo.length() + 1];
        ByteBuffer byteBuffer = ByteBuffer.wrap(textInfoAsBytes);
        byteBuffer.put(textInfo.getBytes());
        byteBuffer.put((byte) 0);
        return textInfoAsBytes;
    }


    protected static byte[] bitmapToByteArray(Bitmap tile) {
        // A null bitmap yields null instead of an empty or tagged array.
        if (tile == null) return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        tile.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] tileAsByteArray = stream.toByteArray();
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (tileAsByteArray != null) {
            return makeTaggedTile(tileAsByteArray);
        } else {
            return tileAsByteArray;
        }
    }

}
