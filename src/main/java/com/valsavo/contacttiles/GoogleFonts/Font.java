package com.valsavo.contacttiles.GoogleFonts;

/**
 * A font family and the names of its variants, as TypefaceProperties reads them.
 */
public class Font {
    private String fontFamily;
    private String[] fontVariants;

    public String[] getFontVariants() {
        return fontVariants;
    }

    public String getFontFamily() {
        return fontFamily;
    }
}
