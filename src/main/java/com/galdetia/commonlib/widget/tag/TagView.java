/*
 * A centered text view whose background is a GradientDrawable built from a fill color, a border
 * color and width, and a corner radius. The two tag click listener interfaces are declared here.
 */
package com.galdetia.commonlib.widget.tag;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One tag of a TagGroup: its text on a rounded background with a border.
 */
public class TagView extends AppCompatTextView {

    public interface OnTagClickListener {
        void onTagClick(String content);
    }

    public interface OnTagClickContentListener {
        void onTagClick(String content, Object tagObj);
    }

    public TagView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /**
     * Builds a new background on every call; the width and radius are in pixels.
     */
    public void setTagStyle(int bgColor, int borderColor, int borderWidth, float radius) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(bgColor);
        bg.setStroke(borderWidth, borderColor);
        bg.setCornerRadius(radius);
        setBackground(bg);
    }
}
