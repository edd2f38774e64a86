/*
 * Builds a repeatable cat picture. A Random seeded with an int picks a background colour, a fur
 * colour, one of two drawables for each of four parts, and an eye colour. createBitmap layers the
 * tinted parts over the background. The draws happen in a fixed order in the constructor, so
 * reordering them changes the cat for every seed.
 */
package com.valsavo.contacttiles.TileFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.valsavo.contacttiles.R;

import java.util.Random;

/**
 * A cat put together from parts that a seed chooses, each part tinted with a seeded colour, on a
 * seeded background. The same seed always gives the same cat.
 */
public class Cat {

    private static final int[] BODIES = {R.drawable.cat_body_0, R.drawable.cat_body_1};
    private static final int[] EARS = {R.drawable.cat_ears_0, R.drawable.cat_ears_1};
    private static final int[] HEADS = {R.drawable.cat_head_0, R.drawable.cat_head_1};
    private static final int[] EYES = {R.drawable.cat_eyes_0, R.drawable.cat_eyes_1};

    private final Context context;
    private final int backgroundColor;
    /**
     * Parts in drawing order, each with the colour at the same index.
     */
    private final int[] parts;
    private final int[] colors;

    /**
     * The order of calls on random is part of the result: background first, then fur, the four
     * part indices, and the eye colour last.
     */
    private Cat(Context context, Random random) {
        this.context = context;
        backgroundColor = randomColor(random);
        int fur = randomColor(random);
        parts = new int[]{
                BODIES[random.nextInt(BODIES.length)],
                EARS[random.nextInt(EARS.length)],
                HEADS[random.nextInt(HEADS.length)],
                EYES[random.nextInt(EYES.length)]};
        colors = new int[]{fur, fur, fur, randomColor(random)};
    }

    public static Cat create(Context context, int seed) {
        return new Cat(context, new Random(seed));
    }

    private static int randomColor(Random random) {
        // Each channel is drawn from 0 to 255, and Color.rgb makes the colour fully opaque.
        return Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    public Bitmap createBitmap(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        for (int i = 0; i < parts.length; i++) {
            // mutate gives this part its own state, so the colour filter set next does not carry
            // over to other users of the same drawable.
            Drawable part = ContextCompat.getDrawable(context, parts[i]).mutate();
            // SRC_IN keeps the part's shape from its alpha and fills it with the tint, so the
            // drawable's own colours do not show.
            part.setColorFilter(colors[i], PorterDuff.Mode.SRC_IN);
            part.setBounds(0, 0, size, size);
            part.draw(canvas);
        }
        return bitmap;
    }
}
