/*
 * Decodes a contact photo from a content URI into a bitmap shrunk close to a requested size in dp.
 * It makes two passes over the stream: the first reads only the image bounds, and the second
 * decodes with a power-of-two sample size chosen from the longer side. A single shared instance
 * holds the resolver and resources taken from the first context passed in.
 */
package com.valsavo.contacttiles;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;

public class GetContactPhoto {

    private ContentResolver contentResolver;
    private Resources resources;
    private static GetContactPhoto instance;

    private GetContactPhoto(Context context) {
        resources = context.getResources();
        contentResolver = context.getContentResolver();
    }

    /**
     * Created lazily on first use; contexts passed in later calls are ignored.
     */
    public static GetContactPhoto getInstance(Context context) {
        if (instance == null) {
            instance = new GetContactPhoto(context);
        }
        return instance;
    }

    /**
     * size is in dp. The result is null if an IOException occurs. For example, a 600 px longer
     * side and 48 dp at density 2 give 96 px, so 600/96 is 6.25, which floors to 6, and
     * highestOneBit gives a sample size of 4, about 150 px.
     */
    public Bitmap getPhotoFromURI(String uri, int size) {
        Bitmap bitmap = null;
        Uri imageUriAsset = Uri.parse(uri);
        try {
            InputStream imageStream = contentResolver.openInputStream(
                    imageUriAsset);

            // Decode image size (without loading the whole bitmap in memory)
            BitmapFactory.Options options =
                    new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels; that
            // pass consumes the stream, so it is opened again before the real decode.
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeStream(imageStream, null, options);
            imageStream.close();

            // Find the correct scale value. It should be the power of 2.
            BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
            int height = (options.outHeight > options.outWidth) ?
                    options.outHeight :
                    options.outWidth;

            double finalSize = 1;

            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    size, resources.getDisplayMetrics());

            // When the target is at least as large as the image, or is 0 px, finalSize stays 1 and
            // the image decodes at full size.
            if (px != 0 && px < height) {
                finalSize = height / px;
            }

            scaledOptions.inSampleSize = Integer.highestOneBit((int) Math.floor(finalSize));
            scaledOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            imageStream = contentResolver.openInputStream(imageUriAsset);
            bitmap = BitmapFactory.decodeStream(imageStream, null, scaledOptions);
            imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
