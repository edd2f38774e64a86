/*
 * Builds a letter avatar: the first character of a contact name, upper-cased and set in bold
 * Roboto, drawn at the center of the circle drawable. A single shared instance keeps the Context
 * it was first created with and uses it for every call.
 */
package com.valsavo.contacttiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;

public class CustomPaletteIcon {

    private static CustomPaletteIcon instance;
    private Context context;

    private CustomPaletteIcon(Context context) {
        this.context = context;
    }

    public static CustomPaletteIcon getInstance(Context context) {
        // Later calls ignore their context argument and return the first instance.
        if (instance == null) instance = new CustomPaletteIcon(context);
        return instance;
    }


    public Drawable customPaletteIcon(String contactName) {
        // Инициализируем необходимые переменные
        Drawable backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.circle); // фон
        // The bitmap takes the drawable's intrinsic size, so the circle resource sets the icon's
        // pixel size.
        int backgroundWidth = backgroundDrawable.getIntrinsicWidth(); // ширина фона
        int backgroundHeight = backgroundDrawable.getIntrinsicHeight(); // высота фона
        Bitmap backgroundBitmap = Bitmap.createBitmap(backgroundWidth, backgroundHeight, Bitmap.Config.ARGB_8888);

        // Настраиваем холст
        Canvas canvas = new Canvas(backgroundBitmap); // Создаем холст
        Paint paint = new Paint(); // инит краски
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        paint.setTextSize(46);
        Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "roboto_bold.ttf");
        paint.setTypeface(boldTypeface);
        paint.setAntiAlias(true);

        backgroundDrawable.draw(canvas);
        int contactNameX = backgroundWidth / 2;
        // The baseline sits 18 px below the vertical center, which lowers the capital letter so it
        // sits nearer the middle at text size 46.
        int contactNameY = backgroundHeight / 2 + 18;
        // Only the first character is drawn, so an empty name throws
        // StringIndexOutOfBoundsException.
        canvas.drawText(contactName.substring(0,1).toUpperCase(), contactNameX, contactNameY, paint);

        // Соединяем фон с напечатанной буквой
        Drawable result = new LayerDrawable(new Drawable[]{backgroundDrawable, new BitmapDrawable(context.getResources(), backgroundBitmap)});

        return result;
    }

}
