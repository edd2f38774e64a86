/*
 * Builds a row view from XML attributes: an icon, then a vertical column holding a title and an
 * optional summary, indented by a left margin. The constructor reads the attributes, tints a
 * mutated copy of the icon and assembles the child views. setClickable then switches the title and
 * icon between active and grey colours, and the setters change the text and icon later.
 */
package com.valsavo.contacttiles;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextViewRow extends LinearLayout {
    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * context passed in.
     */
    private ImageView icon  = new ImageView(getContext());
    private TextView title = new TextView(getContext());
    private TextView summary = new TextView(getContext());
    private int activeColor;
    private int inactiveColor;
    private int tintColor;
    private Drawable ico;
    private Context cont;

    public TextViewRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        cont = context;
        TypedArray typedArray = cont.getTheme().obtainStyledAttributes(attrs, R.styleable.TextViewRow, 0, 0);
        activeColor = ContextCompat.getColor(cont, R.color.colorAccent);
        inactiveColor = ContextCompat.getColor(cont, R.color.md_grey_400);
        // A missing rowIconTint gives 0, which is a fully transparent tint.
        tintColor = typedArray.getColor(R.styleable.TextViewRow_rowIconTint, 0);
        // The margin is given in dp and defaults to 16; on a screen with density 2 it becomes 32
        // px, applied to the left side only.
        int margin_dp = typedArray.getInt(R.styleable.TextViewRow_rowTextMargin, 16);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(
                Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin_dp, getResources().getDisplayMetrics())), 0,0,0);
        title.setText(typedArray.getString(R.styleable.TextViewRow_rowTitle));
        title.setTextSize(14f);
        title.setTextColor(Color.BLACK);
        summary.setText(typedArray.getString(R.styleable.TextViewRow_rowSummary));
        summary.setTextSize(12f);
        summary.setTextColor(0xff757575);
        // The summary stays hidden unless the attribute supplies non-empty text.
        summary.setVisibility(GONE);
        if(summary.getText().length() > 0) summary.setVisibility(VISIBLE);
        // The wrapped drawable is mutated so that tinting it does not change other users of the
        // same drawable resource.
        ico = DrawableCompat.wrap(typedArray.getDrawable(R.styleable.TextViewRow_rowIcon));
        // Recycled only after the last attribute read, because a TypedArray must not be used once
        // recycled.
        typedArray.recycle();
        ico.mutate();
        DrawableCompat.setTint(ico,tintColor);
        icon.setBackground(ico);

        LinearLayout linearLayoutTitles = new LinearLayout(getContext());
        linearLayoutTitles.setOrientation(VERTICAL);
        linearLayoutTitles.setGravity(Gravity.CENTER_VERTICAL);
        linearLayoutTitles.addView(title);
        linearLayoutTitles.addView(summary);
        this.addView(icon);
        this.addView(linearLayoutTitles,layoutParams);
    }

    @Override
    public void setClickable(boolean state) {
        super.setClickable(state);

        // A clickable row shows a black title and an accent-tinted icon, and a non-clickable row
        // shows both in grey.
        if(state){
            title.setTextColor(Color.BLACK);
            DrawableCompat.setTint(ico,activeColor);
        } else {
            title.setTextColor(inactiveColor);
            DrawableCompat.setTint(ico,inactiveColor);
        }
    }

    public void setIconColor(int color){
        DrawableCompat.setTint(ico,color);
    }

    public void setIcon(Drawable drawable){
        // This sets only the background; ico is not changed, so later setIconColor and
        // setClickable calls tint the earlier drawable.
        icon.setBackground(drawable);
    }

    public void setTitle(String text){
        title.setText(text);
    }

    public void setSummary(String summ){
        // Only null hides the summary, so an empty string leaves it visible with no text.
        if(summ != null ) {
            summary.setVisibility(VISIBLE);
            summary.setText(summ);
        } else {
            summary.setVisibility(GONE);
        }
    }
}
