/*
 * Builds one tag cell for a tag group. A Builder collects text, colors, sizes, flags and
 * listeners, and create() hands the Builder to the private constructor. The constructor reads the
 * Builder's fields once to style a TagView. If deleting is on, it also adds a small square delete
 * mark. The click lambdas keep a reference to the Builder and read its listener fields at click
 * time, so a listener set after create() is still the one called. Style values changed after
 * create() have no effect. getTagView exposes the inner TagView for further styling.
 */
package com.galdetia.commonlib.widget.tag;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galdetia.commonlib.utils.DensityUtil;

/**
 * A TagGroup child: a TagView, with a delete mark at its corner when tags can be deleted.
 * Clicks reach the listeners only when the tag is clickable.
 */
public class TagChildContains extends FrameLayout {

    /**
     * Gets the whole container, not just its text, together with the Builder's content string.
     */
    public interface OnClickDeleteListener {
        void onDelete(TagChildContains tag, String content);
    }

    /**
     * The only child that shows the text. The delete mark, if any, is added after it, so
     * FrameLayout draws the mark on top.
     */
    private final TagView tagView;

    private TagChildContains(Context context, final Builder b) {
        super(context);
        tagView = new TagView(context);
        tagView.setText(b.content);
        tagView.setTextColor(b.tagTextColor);
        // The size is taken as raw pixels, so a Builder value must already be converted; the
        // default is dp2px(14).
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, b.tagTextSize);
        // Both sides share the horizontal padding, and top and bottom share the vertical padding;
        // both default to 0.
        tagView.setPadding(b.tagHorizontalPadding, b.tagVerticalPadding, b.tagHorizontalPadding, b.tagVerticalPadding);
        // tagMode 1: rounded ends; otherwise small corners
        float radius = b.tagMode == 1 ? DensityUtil.dp2px(50) : DensityUtil.dp2px(4);
        // The border width is passed on as given, in pixels, and defaults to 0.
        tagView.setTagStyle(b.tagBgColor, b.tagBgBorderColor, b.tagBorderWidth, radius);
        addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Without the click flag no listener is set on the tag at all, so listeners given to the
        // Builder never run.
        if (b.tagFlagClick) {
            tagView.setOnClickListener(v -> {
                // Both listeners may be set. The plain one runs first, then the one that also
                // receives the Builder's tagObj.
                if (b.mTagClickListener != null) b.mTagClickListener.onTagClick(b.content);
                if (b.mTagClickContentListener != null) b.mTagClickContentListener.onTagClick(b.content, b.tagObj);
            });
        }
        // The delete flag is independent of the click flag. The mark is 14dp square, pinned to the
        // top end corner over the tag.
        if (b.tagDeleting) {
            TextView delete = new TextView(context);
            delete.setText("×");
            delete.setTextColor(Color.WHITE);
            delete.setGravity(Gravity.CENTER);
            delete.setBackgroundColor(Color.parseColor("#999999"));
            int size = DensityUtil.dp2px(14);
            addView(delete, new LayoutParams(size, size, Gravity.END | Gravity.TOP));
            delete.setOnClickListener(v -> {
                // Passes this container and the content string; nothing happens when no delete
                // listener was set.
                if (b.clickDeleteListener != null) b.clickDeleteListener.onDelete(this, b.content);
            });
        }
    }

    public TagView getTagView() {
        return tagView;
    }

    /**
     * Fields start at the defaults below, and every setter returns the same Builder for chaining.
     */
    public static class Builder {
        private String content;
        private int tagTextColor = Color.parseColor("#333333");
        private int tagBgColor = Color.WHITE;
        private int tagBgBorderColor = Color.WHITE;
        private int tagBorderWidth;
        /**
         * 1 gives a 50dp radius, which makes fully rounded ends; any other value gives 4dp
         * corners.
         */
        private int tagMode = 1;
        private int tagHorizontalPadding;
        private int tagVerticalPadding;
        /**
         * Held in pixels; dp2px runs when the Builder is made.
         */
        private int tagTextSize = DensityUtil.dp2px(14);
        private boolean tagFlagClick;
        private boolean tagDeleting;
        /**
         * Any payload; it is handed back only to OnTagClickContentListener.
         */
        private Object tagObj;
        private TagView.OnTagClickListener mTagClickListener;
        private TagView.OnTagClickContentListener mTagClickContentListener;
        private OnClickDeleteListener clickDeleteListener;

        public static Builder builder() {
            return new Builder();
        }

        public Builder setContent(String content) { this.content = content; return this; }
        public Builder setTagTextColor(int color) { tagTextColor = color; return this; }
        public Builder setTagBgColor(int color) { tagBgColor = color; return this; }
        public Builder setTagBgBorderColor(int color) { tagBgBorderColor = color; return this; }
        public Builder setTagBorderWidth(int width) { tagBorderWidth = width; return this; }
        public Builder setTagMode(int mode) { tagMode = mode; return this; }
        public Builder setTagHorizontalPadding(int padding) { tagHorizontalPadding = padding; return this; }
        public Builder setTagVerticalPadding(int padding) { tagVerticalPadding = padding; return this; }
        public Builder setTagTextSize(int size) { tagTextSize = size; return this; }
        public Builder setTagFlagClick(boolean flag) { tagFlagClick = flag; return this; }
        public Builder setTagDeleting(boolean deleting) { tagDeleting = deleting; return this; }
        public Builder setTagObj(Object obj) { tagObj = obj; return this; }
        public Builder setmTagClickListener(TagView.OnTagClickListener l) { mTagClickListener = l; return this; }
        public Builder setmTagClickContentListener(TagView.OnTagClickContentListener l) { mTagClickContentListener = l; return this; }
        public Builder setClickDeleteListener(OnClickDeleteListener l) { clickDeleteListener = l; return this; }

        /**
         * One Builder can create several cells. Each keeps a reference to it, so they share its
         * listener fields.
         */
        public TagChildContains create(Context context) {
            return new TagChildContains(context, this);
        }
    }
}
