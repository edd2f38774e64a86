/*
 * Pairs a loaded Typeface with the Font it came from. The variant, name and style-count getters
 * all read through font, so setFont must be called before them or they throw NullPointerException.
 */
package com.valsavo.contacttiles.GoogleFonts;

import android.graphics.Typeface;

public class TypefaceProperties{
	private Typeface typeface;
	private Font font;
	
	public Typeface getTypeface() {
		return typeface;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}
	
	public String[] getTypefaceVariants(){
		return font.getFontVariants();
	}

	public String getTypeFaceName(){
		return font.getFontFamily();
	}

	public boolean hasMoreStyles() {
		return font.getFontVariants().length > 1;
	}

	public int stylesCount() {
		return font.getFontVariants().length;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

}
