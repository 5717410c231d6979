/*
 * Shows a label and a content text from an inflated layout, styled by DisplayItem attributes with
 * fallback colors and sizes. After construction, only the content text can be changed.
 */
package com.galdetia.dracarys_android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galdetia.dracarys_android.R;

/**
 * Filename: ItemDisplayView
 */
public class ItemDisplayView extends FrameLayout {

    private TextView tv_content;

    public ItemDisplayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Every attribute read must happen before the recycle at the end.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DisplayItem);

        String hint = typedArray.getString(R.styleable.DisplayItem_hint);
        ColorStateList hintColors = typedArray.getColorStateList(R.styleable.DisplayItem_hint_textColor);
        if (hintColors == null) {
            hintColors = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_333333));
        }
        // getDimension returns pixels, or 12sp in pixels when unset, and the sizes are set as
        // pixels.
        float hintTextSize = typedArray.getDimension(R.styleable.DisplayItem_hint_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));


        String content = typedArray.getString(R.styleable.DisplayItem_content);
        ColorStateList contentColors = typedArray.getColorStateList(R.styleable.DisplayItem_content_textColor);
        if (contentColors == null) {
            contentColors = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_999999));
        }

        // An unset size falls back to 14sp, converted to pixels for the current display.
        float contentTextSize = typedArray.getDimension(R.styleable.DisplayItem_content_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));

        // With attachToRoot true, inflate returns this FrameLayout, so the lookups below search
        // its children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_display_item, this, true);

        TextView tv_hint = view.findViewById(R.id.tv_label);
        tv_hint.setTextColor(hintColors);
        // The unit is PX because the size is already in pixels; passing sp would scale it a second
        // time.
        tv_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
        tv_hint.setText(hint);

        // It is kept in a field so that setContent and setContentColor can change it later.
        tv_content = view.findViewById(R.id.tv_content);
        tv_content.setTextColor(contentColors);
        tv_content.setText(content);
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);

        typedArray.recycle();
    }

    public void setContent(String content) {
        this.tv_content.setText(content);
    }

    /**
     * The color is a resolved ARGB int, not a resource id. It replaces the whole content
     * ColorStateList.
     */
    public void setContentColor(int color) {
        this.tv_content.setTextColor(color);

    }
}
