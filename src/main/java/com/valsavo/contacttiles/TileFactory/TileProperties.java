/*
 * Holds the settings for drawing a contact's square avatar tile and renders that tile as a bitmap.
 * The shared instance reads its values from TinyDB once, on the first call to
 * getProperties(Context). Callers can then change them through the setters and call
 * generateBitmap. generateBitmap picks a background color (from a palette, at random, or fixed),
 * paints it flat or as a gradient, then sets up the shared IconicsDrawable with color, alpha,
 * shadow, size and offsets and draws an icon or the name's initials on top. When cat mode is on,
 * all of this is skipped and a Cat bitmap is returned. The settings can be written to and read
 * back from a Parcel, in a fixed field order.
 */
package com.valsavo.contacttiles.TileFactory;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;

import com.valsavo.contacttiles.Config;
import com.valsavo.contacttiles.R;
import com.valsavo.contacttiles.TinyDB;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * One shared instance lives in the static field; copies made from a Parcel are separate objects
 * and do not replace it.
 */
public class TileProperties implements Parcelable {

    private Typeface typeface;
    private Context context;
    private IconicsDrawable iconicsDrawable;
    private int tileSize; // size of tile
    private int avatarAlpha; // alpha of fg
    private int avatarBrightnessMode; // brightness mode: white, black, auto, match BG
    private int letterSize;
    private int invertedColor;
    private int paletteType; // type of palette
    private int backgroundColor; // current background color
    private int avatarSource;
    /**
     * Assigned only by setPalette when the array has two or more entries, so shorter arrays leave
     * the previous value (null at first).
     */
    private int[] palette;
    private boolean isLetterDouble;
    private boolean backgroundWithGradient;
    private boolean matchNameWithColor;
    private String backgroundType; // color or palette
    private String iconFont; // name of icon from pack
    private String fontName; // name of font in browsed local/google fonts
    private String localFont; // full path to local or gooogle font cache
    private String paletteName; // name of palette
    private String contactName; // contact name
    /**
     * Primary theme color, used when the palette is empty or a palette index falls outside it.
     */
    private int defaultColor;
    /**
     * Set together with paletteName by setBackgroundName, but setPalette later replaces it with
     * hex text when the palette has zero or one entries.
     */
    private String bgName;
    private int paletteIcon;
    private int shadowAlpha;
    /**
     * Turned on only by setIconFont("cta_cat") and turned off by setFontName; while on,
     * generateBitmap returns a cat picture.
     */
    private boolean catmode;
    private static TileProperties properties;

    /**
     * The first call fixes the context and the stored preferences for the instance; later calls
     * ignore the argument.
     */
    public static TileProperties getProperties(Context context) {
        if (properties == null) {
            properties = new TileProperties(context);
        }
        return properties;
    }

    /**
     * Returns null until the context overload has created the instance.
     */
    public static TileProperties getProperties() {
        return properties;
    }

    private TileProperties(Context context) {
        this.context = context;
        TinyDB tinyDB = TinyDB.getInstance(this.context);
        Resources resources = this.context.getResources();

        defaultColor = ContextCompat.getColor(this.context, R.color.colorPrimary); // Get default color for bg

        setIconicsDrawable(new IconicsDrawable(this.context).respectFontBounds(true)); // props of fg
        setAvatarBrightnessMode(tinyDB.getInt(Config.AVATAR_BRIGHNTESS_MODE, 0)); // mode of brightness of fg
        setInvertedColor(tinyDB.getInt(Config.INVERTED_COLOR, 128)); // grey level of the overlay in brightness mode 3
        boolean isDoubleLetter = tinyDB.getBoolean(Config.DOUBLE_LETTER_PREF, false);   // how many letter in tile
        setLetterDouble(isDoubleLetter);
        // The size key depends on the double-letter flag, so single and double letter modes each
        // keep their own stored size, default 10.
        setLetterSize(tinyDB.getInt(isDoubleLetter ? Config.DOUBLE_LETTER_SIZE : Config.SINGLE_LETTER_SIZE, 10));   // and size of letter

        // props of fg
        setAvatarAlpha(tinyDB.getInt(Config.AVATAR_ALPHA, 144));
        setShadowAlpha(tinyDB.getInt(Config.SHADOW_ALPHA, 0));
        setMatchNameWithColor(tinyDB.getBoolean(Config.MATCH_COLOR_NAME, true));
        setBackgroundWithGradient(tinyDB.getBoolean(Config.GRADIENT_PREF, false));

        setTileSize(tinyDB.getInt(Config.TILE_SIZE, 160));    // default tile size

        int avSource = tinyDB.getInt(Config.AVATAR_SOURCE, Config.AVATAR_SOURCE_LOCAL_FONT);
        setAvatarSource(avSource);
        if (avSource == Config.AVATAR_SOURCE_ICON_FONT) {
            setIconFont(tinyDB.getString(Config.ICON_FONT_SOURCE, "gmd_person"));  // default contact icon
        } else {
            // Without external-storage write permission both stored font names are replaced by the
            // bundled "roboto_regular.ttf", which setTypeface then loads from assets because no
            // file has that path.
            boolean permissionGranted = checkPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            String defaultFont = "roboto_regular.ttf";
            String lf = tinyDB.getString(Config.LOCAL_FONT_SOURCE, defaultFont);   // default local font
            setLocalFont(permissionGranted ? lf : defaultFont);
            String gf = tinyDB.getString(Config.FONT_NAME, defaultFont);    // default font name
            setFontName(permissionGranted ? gf : defaultFont);
            // setTypeface reads avatarSource and localFont, so it must run after both are set
            // above.
            setTypeface();
        }

        String bgType = tinyDB.getString(Config.BACKGROUND_TYPE, Config.PALETTE);
        setBackgroundType(bgType);  // default bg type: color or palette
        String bgName = tinyDB.getString(Config.BACKGROUND_NAME, this.context.getString(R.string.pal_default));  // default bg palette
        setBackgroundName(bgName);

        if (bgType.equals(Config.PALETTE)) {
            int iconPal = tinyDB.getInt(Config.PALETTE_ICON, R.drawable.pal_default);   // default palatte
            int typePal = tinyDB.getInt(Config.PALETTE_TYPE, Config.PALETTE_TYPE_BUILT_IN);
            setPaletteIcon(iconPal);
            setPaletteType(typePal);
            // Random type gives an empty array, which setPalette turns into the default single
            // color; a built-in type loads the int-array resource named like the palette icon
            // drawable, e.g. icon pal_default gives array pal_default.
            int[] pal;
            // A custom palette type reads a palette stored in TinyDB under the palette's own
            // name.
            if (typePal == Config.PALETTE_TYPE_CUSTOM) pal = tinyDB.getArrayInt(bgName, resources.getIntArray(R.array.pal_default));
            else if (typePal == R.drawable.pal_random) pal = new int[]{};
            else
                pal = resources.getIntArray(resources.getIdentifier(this.context.getResources().getResourceEntryName(iconPal), "array", this.context.getPackageName()));
            // setPalette may override the type and name set just above: with zero or one colors it
            // switches backgroundType to COLOR and renames bgName to a hex string, while
            // paletteType keeps its value, so the random type is still recognised when drawing.
            setPalette(pal);
        } else
            setBackgroundColor(tinyDB.getInt(Config.BACKGROUND_COLOR, ContextCompat.getColor(this.context, R.color.colorPrimaryDark)));
    }

    public int getInvertedColor() {
        return invertedColor;
    }

    public void setInvertedColor(int invColor) {
        this.invertedColor = invColor;
    }

    public void setIconicsDrawable(IconicsDrawable iconicsDrawable) {
        this.iconicsDrawable = iconicsDrawable;
    }

    public Typeface getTypeface() {
        return this.typeface;
    }

    /**
     * A Google font always comes from one fixed cache file under the app files directory;
     * otherwise localFont is tried as a file path first and then as an asset name.
     */
    public void setTypeface() {
        Typeface tf;
        if (avatarSource == Config.AVATAR_SOURCE_GOOGLE_FONT) {
            String cachePath = context.getFilesDir() + "GOOGLEFONT.TTF";
            tf = Typeface.createFromFile(new File(cachePath));
        } else {
            File font = new File(localFont);
            tf = (font.exists())
                    ? Typeface.createFromFile(font)
                    : Typeface.createFromAsset(context.getAssets(), localFont);
        }

        this.typeface = tf;
    }

    public void setTypeface(Typeface tf) {
        this.typeface = tf;
    }

    public int[] getPalette() {
        return this.palette;
    }

    /**
     * With zero or one entries the tile becomes a single color named by its hex value: 0xFF2196F3
     * gives "ff2196f3", and the first "ff" becomes "#", giving "#2196f3".
     */
    public void setPalette(int[] palette) {
        switch (palette.length) {
            case 0:
                backgroundColor = defaultColor;
                backgroundType = Config.COLOR;
                bgName = Integer.toHexString(defaultColor).replaceFirst("ff", "#");
                break;
            case 1:
                backgroundColor = palette[0];
                backgroundType = Config.COLOR;
                bgName = Integer.toHexString(palette[0]).replaceFirst("ff", "#");
                break;
            default:
                backgroundType = Config.PALETTE;
                this.palette = palette;
                break;
        }
    }

    public int getPaletteType() {
        return paletteType;
    }

    public void setPaletteType(int value) {
        paletteType = value;
    }

    public int getTileSize() {
        return tileSize;
    }

    public void setTileSize(int value) {
        tileSize = value;
    }

    public int getAvatarAlpha() {
        return avatarAlpha;
    }

    public void setAvatarAlpha(int value) {
        avatarAlpha = value;
    }

    public int getAvatarBrightnessMode() {
        return avatarBrightnessMode;
    }

    public void setAvatarBrightnessMode(int value) {
        avatarBrightnessMode = value;
    }

    public int getLetterSize() {
        return letterSize;
    }

    public void setLetterSize(int value) {
        letterSize = value;
    }

    public boolean isLetterDouble() {
        return isLetterDouble;
    }

    public void setLetterDouble(boolean value) {
        isLetterDouble = value;
    }

    public boolean isBackgroundWithGradient() {
        return backgroundWithGradient;
    }

    public void setBackgroundWithGradient(boolean value) {
        backgroundWithGradient = value;
    }

    public boolean isMatchNameWithColor() {
        return matchNameWithColor;
    }

    public void setMatchNameWithColor(boolean value) {
        matchNameWithColor = value;
    }

    public String getBackgroundType() {
        return backgroundType;
    }

    public void setBackgroundType(String value) {
        backgroundType = value;
    }

    public String getIconFont() {
        return iconFont;
    }

    public void setIconFont(String value) {
        // Picking the icon named "cta_cat" is what turns cat mode on; any other icon turns it off.
        catmode = value.equals("cta_cat");
        iconFont = value;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int value) {
        backgroundColor = value;
    }

    public void setContactName(String value) {
        contactName = value;
    }

    public String getContactName() {
        return contactName;
    }

    public void setBackgroundName(String value) {
        paletteName = value;
        bgName = value;
    }

    public String getPaletteName() {
        return paletteName;
    }

    public void setPaletteIcon(int value) {
        paletteIcon = value;
    }

    public int getPaletteIcon() {
        return paletteIcon;
    }

    public String getBackgroundName() {
        return bgName;
    }

    public int getAvatarSource() {
        return avatarSource;
    }

    public void setAvatarSource(int value) {
        avatarSource = value;
    }

    public String getLocalFont() {
        return localFont;
    }

    public void setLocalFont(String value) {
        localFont = value;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String value) {
        // Choosing a font always leaves cat mode.
        catmode = false;
        fontName = value;
    }

    public int getShadowAlpha() {
        return shadowAlpha;
    }

    public void setShadowAlpha(int value) {
        shadowAlpha = value;
    }

    public boolean getCatMode() {
        return catmode;
    }

    /**
     * With isApplyFromSettings a new background color is chosen first; otherwise the current
     * backgroundColor is reused. The bitmap is drawn even for an empty name but null is returned
     * then; cat mode returns before that check.
     */
    public Bitmap generateBitmap(boolean isApplyFromSettings) {
        if (catmode) return generateCat();
        Bitmap resultBitmap = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(resultBitmap);

        if (isApplyFromSettings) setBitmapBackgroundColor();
        if (backgroundWithGradient) {
            canvas.drawPaint(generateGradient());
        } else {
            canvas.drawColor(backgroundColor);
            // Mode 3 lays a grey of level invertedColor over the background at avatarAlpha, e.g.
            // 128 and 144 give argb(144,128,128,128); the avatar itself then takes the background
            // color. With a gradient there is no overlay.
            if (avatarBrightnessMode == 3)
                canvas.drawColor(Color.argb(avatarAlpha, invertedColor, invertedColor, invertedColor));
        }

        // An alpha of 0, or an empty name, which has no initial, draws the background only.
        if (avatarAlpha > 0 && !TextUtils.isEmpty(contactName)) {
            generateAvatar();
            // generateAvatar must run first, since it sets color, size and offsets on the one
            // shared drawable.
            iconicsDrawable.draw(canvas);
        }
        return TextUtils.isEmpty(contactName) ? null : resultBitmap;
    }

    private Bitmap generateCat() {
        // Matching by name passes the name's hash so the same name always gets the same value;
        // otherwise a non-negative random int is used.
        int random = matchNameWithColor
                ? contactName.hashCode()
                : Math.abs(ThreadLocalRandom.current().nextInt());
        Cat pseudoRandomCat = Cat.create(context, random);
        return pseudoRandomCat.createBitmap(tileSize);
    }

    /**
     * Random type makes an RGB color with each channel in 0..255, seeded by the name hash when
     * matching so one name always gets the same color. A palette uses |hash| % length, e.g. hash
     * 103 with five colors picks palette[3]. A plain COLOR type leaves backgroundColor unchanged.
     */
    private void setBitmapBackgroundColor() {
        Random rand = new Random();
        if (paletteType == R.drawable.pal_random) {
            if (matchNameWithColor) rand.setSeed(contactName.hashCode());
            int r = rand.nextInt(256);
            int g = rand.nextInt(256);
            int b = rand.nextInt(256);
            backgroundColor = Color.rgb(r, g, b);
        } else if (backgroundType.equals(Config.PALETTE)) {
            int index = matchNameWithColor
                    ? (Math.abs(contactName.hashCode()) % palette.length)
                    : (new Random().nextInt(palette.length));
            if (index < palette.length)
                backgroundColor = palette[index];
            else
                backgroundColor = defaultColor;
        }
    }

    /**
     * The gradient runs from the top-left corner, in an adjusted color, to the bottom-right
     * corner, in the background color (pure white is the exception), and mirrors beyond the tile.
     */
    private Paint generateGradient() {
        int bkColor = backgroundColor;
        Paint paint = new Paint();
        float[] outHSV = new float[3];
        Color.colorToHSV(bkColor, outHSV);
        // Bright colors (value above 0.5) start lighter: value moves halfway to 1 and saturation
        // is divided by 1.8, e.g. V 0.8, S 0.9 become V 0.9, S 0.5.
        if (outHSV[2] > 0.5F) {
            // For pure white the start color stays white and the end color becomes grey at value
            // 0.95 instead.
            if (outHSV[0] == 0F && outHSV[1] == 0F && outHSV[2] == 1F) {
                // pure white: darken the far end of the gradient slightly
                bkColor = Color.HSVToColor(new float[]{0F, 0F, 0.95F});
            } else {
                outHSV[2] = outHSV[2] + ((1 - outHSV[2]) / 2);
                outHSV[1] = outHSV[1] / 1.8f;
            }
        } else {
            // H+S+V is zero only for black, which starts at value 0.3; other dark colors get value
            // times 1.5 (at most 0.75, since V is at most 0.5) and saturation divided by 1.2, e.g.
            // V 0.4 becomes 0.6.
            float V = outHSV[0] + outHSV[1] + outHSV[2];
            if (V == 0) {
                outHSV[2] = 0.3F;
            } else {
                outHSV[2] = outHSV[2] + (outHSV[2] / 2);
                outHSV[1] = outHSV[1] / 1.2f;
            }
        }
        paint.setShader(new LinearGradient(0.0f, 0.0f, tileSize, tileSize, Color.HSVToColor(outHSV), bkColor, Shader.TileMode.MIRROR));
        return paint;
    }

    /**
     * Mode 0 gives white and 1 black; mode 2 takes the Palette swatch body-text color meant to be
     * readable on the background; 3 and any other value reuse the background color.
     */
    private int getAvatarColor() {
        int avatarColor;
        switch (avatarBrightnessMode) {
            case 0:
                avatarColor = Color.WHITE;
                break;
            case 1:
                avatarColor = Color.BLACK;
                break;
            case 2:
                Palette.Swatch swatch = new Palette.Swatch(backgroundColor, 1);
                avatarColor = swatch.getBodyTextColor();
                break;
            default:
                avatarColor = backgroundColor;
                break;
        }

        return avatarColor;
    }

    /**
     * All sizes are pixels derived from a unit of tileSize/32, and each offset centres the glyph
     * in the tile.
     */
    private void generateAvatar() {
        int color = getAvatarColor();
        iconicsDrawable.color(color);
        iconicsDrawable.alpha(avatarAlpha);
        iconicsDrawable.shadowDp(1.5F, 1.5F, 1.5F, Color.argb(shadowAlpha, 0, 0, 0));

        int size = tileSize / 32;
        // Odd units above 2 are rounded up to even: a 160 px tile gives 5, then 6.
        if (size > 2 && (size & 1) != 0) size++;
        int offsetX = 0, offsetY = 0;
        if (avatarSource == Config.AVATAR_SOURCE_ICON_FONT) {
            iconicsDrawable.icon(iconFont);
            // The icon is 20 units wide, e.g. 6 × 20 = 120 on a 160 px tile, offset (160-120)/2 =
            // 20 on both axes.
            size = size * 20;
            offsetX = (tileSize - size) / 2;
            offsetY = offsetX;
            // Icon names containing "full" fill the whole tile from the corner.
            if (iconFont.contains("full")) {
                offsetX = 0;
                offsetY = 0;
                size = tileSize;
            }
            // "offset" icons also fill the tile but move down 20 px; this is checked second, so it
            // wins when both words occur.
            if (iconFont.contains("offset")) {
                size = tileSize;
                offsetY = tileSize - size + 20;
                offsetX = 0;
            }
        } else {
            // Words are split on single spaces; only the first character of the name and the first
            // character of the last word are used.
            String[] nameArray = contactName.split(" ");
            String iconByName = "";
            // One word, or double letters turned off, draws one letter at unit × (10 +
            // letterSize), e.g. 6 × 20 = 120 px.
            if (nameArray.length == 1 || (nameArray.length > 0 && !isLetterDouble)) {
                size = size * (10 + letterSize);
                iconByName = String.valueOf(contactName.charAt(0));
            } else if (nameArray.length > 0 && isLetterDouble) {
                // Two letters are drawn smaller: 6 × (4 + 10) = 84 px, offset (160-84)/2 = 38.
                size = size * (4 + letterSize);
                String firstInitial = String.valueOf(contactName.charAt(0));
                String lastInitial = String.valueOf(nameArray[nameArray.length - 1].charAt(0));
                iconByName = firstInitial + lastInitial;
            }

            offsetX = (tileSize - size) / 2;
            offsetY = offsetX;
            iconByName = iconByName.toUpperCase();
            iconicsDrawable.iconText(iconByName);
            iconicsDrawable.typeface(typeface);
        }

        iconicsDrawable.sizePx(size);
        iconicsDrawable.iconOffsetXPx(offsetX);
        iconicsDrawable.iconOffsetYPx(offsetY);


    }

    /**
     * Returns true only when none of the given permissions is denied; an empty array gives true.
     */
    private boolean checkPermission(String[] permissions) {
        List<String> result = new ArrayList<>();
        for (String i : permissions) {
            if (ContextCompat.checkSelfPermission(context, i) != PackageManager.PERMISSION_GRANTED) {
                result.add(i);
            }
        }
        return (result.size() <= 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Values must be written in the same order the Parcel constructor reads them. Typeface,
     * context and the drawable are not written, so a parceled copy holds null for them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(invertedColor);
        dest.writeInt(tileSize);
        dest.writeInt(avatarAlpha);
        dest.writeInt(avatarBrightnessMode);
        dest.writeInt(letterSize);
        dest.writeInt(paletteType);
        dest.writeInt(backgroundColor);
        dest.writeInt(avatarSource);
        // A null palette is written as a null marker, so createIntArray reads it back as null.
        dest.writeIntArray(palette);
        dest.writeByte((byte) (isLetterDouble ? 1 : 0));
        dest.writeByte((byte) (backgroundWithGradient ? 1 : 0));
        dest.writeByte((byte) (matchNameWithColor ? 1 : 0));
        dest.writeString(backgroundType);
        dest.writeString(iconFont);
        dest.writeString(fontName);
        dest.writeString(localFont);
        dest.writeString(paletteName);
        dest.writeString(contactName);
        dest.writeInt(defaultColor);
        dest.writeString(bgName);
        dest.writeInt(paletteIcon);
        dest.writeInt(shadowAlpha);
        dest.writeByte((byte) (catmode ? 1 : 0));
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; adding a field means changing
     * both in step.
     */
    protected TileProperties(Parcel in) {
        invertedColor = in.readInt();
        tileSize = in.readInt();
        avatarAlpha = in.readInt();
        avatarBrightnessMode = in.readInt();
        letterSize = in.readInt();
        paletteType = in.readInt();
        backgroundColor = in.readInt();
        avatarSource = in.readInt();
        palette = in.createIntArray();
        isLetterDouble = in.readByte() != 0;
        backgroundWithGradient = in.readByte() != 0;
        matchNameWithColor = in.readByte() != 0;
        backgroundType = in.readString();
        iconFont = in.readString();
        fontName = in.readString();
        localFont = in.readString();
        paletteName = in.readString();
        contactName = in.readString();
        defaultColor = in.readInt();
        bgName = in.readString();
        paletteIcon = in.readInt();
        shadowAlpha = in.readInt();
        catmode = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<TileProperties> CREATOR = new Creator<TileProperties>() {
        @Override
        public TileProperties createFromParcel(Parcel in) {
            return new TileProperties(in);
        }

        @Override
        public TileProperties[] newArray(int size) {
            return new TileProperties[size];
        }
    };
}
