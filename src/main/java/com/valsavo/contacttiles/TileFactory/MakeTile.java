package com.valsavo.contacttiles.TileFactory;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Tile that accepts generation requests and passes them
 * along to the wrapped TileProperties#generateBitmap object
 */
public class MakeTile extends Tile {

    private String name;
    private TileProperties tileProperties;

    public MakeTile(Context c) {
        // name is a snapshot taken once at construction. It is never updated later, and is null
        // when no screen has set a contact yet.
        tileProperties = TileProperties.getProperties(c);
        name = tileProperties.getContactName();
    }

    @Override
    public Bitmap generateTileBitmap(String contactName) {

        tileProperties.setContactName(contactName);
        // The flag is true whenever contactName differs from the name taken at construction, even
        // though setContactName has just changed the properties.
        return tileProperties.generateBitmap(!contactName.equals(name));

    }

    @Override
    public byte[] generateTileByteArray(String contactName, int contactID) {
        Bitmap bitmap = generateTileBitmap(contactName);
        return bitmapToByteArray(bitmap);
    }

}
