/*
 * Lays out string tags as child views in left-to-right rows that wrap when the next tag would pass
 * the width inside the padding, and paints a rounded, bordered background behind them. Styling
 * comes from the Tag styleable attributes in the constructor and can be changed through the
 * setters. It is copied into each TagChildContains built by addTag or addTags, so a setter must be
 * called before adding the tags it should style. onMeasure walks the children to find the wrapped
 * height, onLayout repeats that row walk to place them, onSizeChanged sizes the background
 * rectangle and onDraw paints it.
 */
package com.galdetia.commonlib.widget.tag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.galdetia.commonlib.R;
import com.galdetia.commonlib.utils.DensityUtil;

import java.util.List;

public class TagGroup extends ViewGroup {
    private Context context;
	/**
	 * Gap in pixels between tags in a row; it is added after every tag, including the last one in
	 * a row.
	 */
	private int mHorizontalInterval;
	/**
	 * Gap between rows, set to the same value as the horizontal gap.
	 */
	private int mVerticalInterval;
    private Paint mPaint;
    private float mRadius;
    private int mBgColor;
    private int mBorderColor;
    private float mBorderWidth;
    /**
     * Background rectangle, inset by the border width in onSizeChanged and drawn twice in onDraw.
     */
    private RectF mRect;

    /**
     * Content width from the last onMeasure, kept only for getAvailableWidth; onLayout computes
     * its own local copy.
     */
    private int availableWidth;
    private int tagTextColor;
    private int tagBgColor;
    private int tagBgBorderColor;
    private int tagHorizontalPadding;
    private int tagVerticalPadding;
    private int tagTextSize;
	private int tagMode;
	/**
	 * Not read from attributes, so it stays 0 unless setTagBorderWidth is called.
	 */
	private int tagBorderWidth;
    /** 是否可以删除 */
    private boolean tagDeleting = false;
    /** false 不可点击, true可点击 */
    private boolean flagClick = false;
    /**
     * Tags whose text equals this label are never drawn as selected by the two- and three-argument
     * addTags.
     */
    public static final String ADD_TAG_TEXT = "自定义";

	public TagGroup(Context context) {
		this(context, null);
	}

	public TagGroup(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public TagGroup(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.context = context;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Resolves against the theme, so values from defStyleAttr and the theme apply when the XML
        // leaves an attribute out.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Tag, defStyleAttr, 0);
        mBgColor = a.getColor(R.styleable.Tag_mBgColor, Color.parseColor("#f9f9f9"));
        mBorderColor = a.getColor(R.styleable.Tag_mBorderColor, Color.parseColor("#f9f9f9"));
        mBorderWidth = a.getDimension(R.styleable.Tag_mBorderWidth, 0);
        tagTextColor = a.getColor(R.styleable.Tag_tagTextColor, Color.parseColor("#333333"));
        tagBgColor = a.getColor(R.styleable.Tag_tagBgColor, Color.parseColor("#ffffff"));
        tagBgBorderColor = a.getColor(R.styleable.Tag_tagBgBorderColor, Color.parseColor("#ffffff"));
        // Default paddings are dp values converted to pixels; attribute dimensions are truncated
        // to int.
        tagHorizontalPadding = (int) a.getDimension(R.styleable.Tag_tagHorizontalPadding, DensityUtil.dp2px(12));
        tagVerticalPadding = (int) a.getDimension(R.styleable.Tag_tagVerticalPadding, DensityUtil.dp2px(7));
        // Pixel size; the 14sp default is converted with the display metrics, so it follows the
        // font scale.
        tagTextSize = a.getDimensionPixelSize(R.styleable.Tag_tagTextSize,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                        getResources().getDisplayMetrics()));
        // Passed unchanged to tags built by addTag; the addTags overloads always use mode 1.
        tagMode = a.getInt(R.styleable.Tag_tagMode, 1);
        mRadius = a.getDimension(R.styleable.Tag_mRadius, DensityUtil.dp2px(4));
        // All attribute reads must come before recycle, since the TypedArray cannot be used
        // afterwards.
        a.recycle();
        /** 设置子标签间距 **/
        mHorizontalInterval = DensityUtil.dp2px(5);
        mVerticalInterval = mHorizontalInterval;
        mRect = new RectF();
        // A ViewGroup does not call onDraw by default; without this the rounded background would
        // never be painted.
        setWillNotDraw(false);
    }
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The dimension set here is provisional; one of the setMeasuredDimension calls below
        // always replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        /** 可用宽度设置 **/
        availableWidth = widthSize - getPaddingLeft() - getPaddingRight();
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        /** 子组件数量 **/
        int childCount = getChildCount();
        int maxHeight = 0;
        int totalHeight = 0;
        /** 子组件宽度 **/
        int childWidth = 0;
        /** 遍历所有子组件,设置宽高 **/
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            /** 子组件最大高度，作为行高 **/
            if (maxHeight == 0){
                maxHeight = child.getMeasuredHeight();
            }else{
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            }
            // Running row width including the trailing gap. With 100 px tags, a 10 px gap and 300
            // px available: 110, 220, then 330 > 300, so the third tag starts a new row at 110.
            childWidth += child.getMeasuredWidth() + mHorizontalInterval;
            /** 换行 **/
            if (childWidth > availableWidth){
                // Closes the current row: its tallest height plus the row gap is added before the
                // wrapping tag begins the next row.
                totalHeight += maxHeight + mVerticalInterval;
                childWidth = child.getMeasuredWidth() + mHorizontalInterval;
                maxHeight = child.getMeasuredHeight();
            }
        }
        // Adds the last row, which the loop never closes; with one row the height is just the
        // tallest child.
        totalHeight += maxHeight;
        // With no children the group takes no space whatever the measure spec says.
        if (childCount == 0) {
            setMeasuredDimension(0,0);
        } else if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            // Width always takes the spec size; height wraps the rows plus vertical padding unless
            // the spec is EXACTLY.
            setMeasuredDimension(widthSize, totalHeight + getPaddingTop() + getPaddingBottom());
        } else {
            setMeasuredDimension(widthSize, heightSize);// 有固定值,直接设置值
        }
    }

    /**
     * 设置TagGroup背景颜色
     */
    public void setMBgColor(int color){
        mBgColor = color;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();

        if (childCount <= 0) return;

        // Recomputed from the measured width so placement matches the size just measured.
        int availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // 记录childView摆放的top和left
        int childLeft = getPaddingLeft(), childTop = getPaddingTop();
        int maxHeight = 0;

        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (maxHeight == 0) {
                maxHeight = childView.getMeasuredHeight();
            } else {
                maxHeight = Math.max(maxHeight, childView.getMeasuredHeight());
            }

            // 摆放childView
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();

            // 超出可摆放宽度，需要换行
            if ((childLeft + childWidth) > getPaddingLeft() + availableWidth) {
                childLeft = getPaddingLeft();
                // Next row begins below the tallest tag of the row just finished.
                childTop += maxHeight + mVerticalInterval;
                maxHeight = childView.getMeasuredHeight();
            }

            // 整理childView的边距
            int cl = childLeft;
            int ct = childTop;
            int cr = cl + childWidth;
            int cb = ct + childHeight;
            // 摆放childView
            childView.layout(cl, ct, cr, cb);

            // 顺着宽度摆放，所以每次遍历，left都会增加
            childLeft += childWidth + mHorizontalInterval;

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Inset by the border width on every side so the stroke stays inside the view; with w=200
        // and a 2 px border the rect spans 2 to 198.
        mRect.set(mBorderWidth, mBorderWidth, w - mBorderWidth, h - mBorderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fills first and then strokes the same rounded rect, so the border is drawn over the fill
        // edge.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBgColor);
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setColor(mBorderColor);
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
    }

    /**
     * Returns 0 until the first onMeasure has run.
     */
    public int getAvailableWidth() {
        return availableWidth;
    }



    /**
     * None of the tag setters invalidate or relayout; the values only reach tags built after the
     * call.
     */
    public void setTagTextColor(int tagTextColor) {
        this.tagTextColor = tagTextColor;
    }

    public void setTagBgColor(int tagBgColor) {
        this.tagBgColor = tagBgColor;
    }

    public void setTagBgBorderColor(int tagBgBorderColor) {
        this.tagBgBorderColor = tagBgBorderColor;
    }

    public void setTagMode(int tagMode) {
        this.tagMode = tagMode;
	}

	public void setTagHorizontalPadding(int tagHorizontalPadding) {
		this.tagHorizontalPadding = tagHorizontalPadding;
	}

	public void setTagVerticalPadding(int tagVerticalPadding) {
		this.tagVerticalPadding = tagVerticalPadding;
	}

	public void setTagBorderWidth(int tagBorderWidth) {
		this.tagBorderWidth = tagBorderWidth;
	}

	private TagView.OnTagClickContentListener mTagClickContentListener;

	/**
	 * Only the three-argument addTags passes this listener to the tags it builds.
	 */
	public void setTagClickContentListener(TagView.OnTagClickContentListener clickContentListener) {
		mTagClickContentListener = clickContentListener;
	}

	public void setTagTextSize(int tagTextSize) {
		this.tagTextSize = tagTextSize;
	}
	private TagView.OnTagClickListener mTagClickListener;

	/**
	 * Handed to every tag built by addTag and by both addTags overloads.
	 */
	public void setmTagClickListener(TagView.OnTagClickListener listener) {
		this.mTagClickListener = listener;
	}

    /**
     * 是否可以点击
     * @param flag true, 可点击; false, 不可点击
     */
    public void setFlagClick(boolean flag) {
        flagClick = flag;
    }

    /**
     * @param tagDeleting true, 可删除; false, 不可删除;
     */
    public void setTagDeleting(boolean tagDeleting) {
        this.tagDeleting = tagDeleting;
    }

    private TagChildContains.OnClickDeleteListener clickDeleteListener;
    public void setClickDeleteListener (TagChildContains.OnClickDeleteListener clickDeleteListener) {
        this.clickDeleteListener = clickDeleteListener;
    }

	/**
	 * Unlike the addTags overloads, empty text is not skipped, and the current tagMode and style
	 * fields are used as they are.
	 */
	public void addTag(String tagContent) {
		TagChildContains newTag = TagChildContains.Builder.builder().setContent(tagContent).setTagTextColor(tagTextColor)
				.setTagBgBorderColor(tagBgBorderColor).setTagBgColor(tagBgColor)
				.setTagBorderWidth(tagBorderWidth).setTagMode(tagMode).setTagHorizontalPadding(tagHorizontalPadding)
				.setTagVerticalPadding(tagVerticalPadding).setTagTextSize(tagTextSize)
                .setTagFlagClick(flagClick).setmTagClickListener(mTagClickListener)
                .setClickDeleteListener(clickDeleteListener)
                .setTagDeleting(tagDeleting).create(getContext());

		addView(newTag);
	}

	public void addTags(List<String> tagContents) {
		for (String tag : tagContents) {
			addTag(tag);
		}
	}
	
	/**
	 * Removing the views requests a new layout; postInvalidate also schedules a redraw of the
	 * background.
	 */
	public void cleanTags() {
		removeAllViews();
		postInvalidate();
	}
	
	/**
	 * Replaces all tags; a null list throws in addTags after the old tags are already removed.
	 */
	public void setTags(List<String> tagContents) {
		cleanTags();
		addTags(tagContents);
	}

    public void setTags(List<String> tagContents, List<String> selectedTagContents) {
        cleanTags();
        addTags(tagContents, selectedTagContents);
    }

    public void addTags(List<String> tagContents, List<String> selectedTagContents) {
        for (String tag : tagContents) {
            // Null or empty strings produce no tag.
            if (TextUtils.isEmpty(tag)) {
                continue;
            }

            TagChildContains.Builder builder = TagChildContains.Builder.builder();
            builder.setContent(tag);
            builder.setTagMode(1);
            builder.setTagVerticalPadding(tagVerticalPadding);
            builder.setTagHorizontalPadding(tagHorizontalPadding);
            builder.setTagBorderWidth(tagBorderWidth);
            builder.setTagTextSize(tagTextSize);
            // Always replaced by one of the colour branches below.
            builder.setTagBgColor(tagBgColor);
            builder.setmTagClickListener(mTagClickListener);
            builder.setTagDeleting(tagDeleting);
            builder.setTagFlagClick(flagClick);
            builder.setClickDeleteListener(clickDeleteListener);

            // Tested first, so the custom-tag label keeps the normal colours even if it is in the
            // selected list.
            if (ADD_TAG_TEXT.equals(tag)) {
                builder.setTagTextColor(tagTextColor);
                builder.setTagBgBorderColor(tagBgBorderColor);
                builder.setTagBgColor(tagBgColor);
            } else if (selectedTagContents != null && selectedTagContents.contains(tag)) {
                builder.setTagTextColor(Color.parseColor("#FFFFFF"));
                builder.setTagBgBorderColor(getResources().getColor(R.color.colorPrimary));
                builder.setTagBgColor(getResources().getColor(R.color.colorPrimary));
            } else {
                builder.setTagTextColor(tagTextColor);
                builder.setTagBgBorderColor(tagBgBorderColor);
                builder.setTagBgColor(tagBgColor);
            }
            addView(builder.create(getContext()));
        }
    }

    public void setTagContentTags(List<String> tagContents, List<String> selectedTags, List<Object> tagObjs) {
        cleanTags();
        addTags(tagContents, selectedTags, tagObjs);
    }

    public void addTags(List<String> tagContents, List<String> selectedTags, List<Object> tagObjs) {
        // An index loop keeps tagContents and tagObjs aligned by position.
        for (int i = 0; i < tagContents.size(); i++) {
            String tag = tagContents.get(i);
            if (TextUtils.isEmpty(tag)) {
                continue;
            }

            TagChildContains.Builder builder = TagChildContains.Builder.builder();
            builder.setContent(tag);
            builder.setTagMode(1);
            builder.setTagVerticalPadding(tagVerticalPadding);
            builder.setTagHorizontalPadding(tagHorizontalPadding);
            builder.setTagBorderWidth(tagBorderWidth);
            builder.setTagTextSize(tagTextSize);
            builder.setTagBgColor(Color.WHITE);
            builder.setmTagClickListener(mTagClickListener);
            builder.setmTagClickContentListener(mTagClickContentListener);
            builder.setTagDeleting(tagDeleting);
            builder.setTagFlagClick(flagClick);
            builder.setClickDeleteListener(clickDeleteListener);
            // When given, tagObjs must be at least as long as tagContents; a skipped empty tag
            // still uses up its index, so later objects stay paired with their own text.
            if (tagObjs != null) {
                builder.setTagObj(tagObjs.get(i));
            }

            // The custom-tag label uses the same fixed grey colours as an unselected tag.
            if (ADD_TAG_TEXT.equals(tag)) {
                builder.setTagTextColor(Color.parseColor("#BBBBBB"));
                builder.setTagBgBorderColor(Color.parseColor("#F3F3F3"));
                builder.setTagBgColor(Color.parseColor("#F3F3F3"));
            } else if (selectedTags != null && selectedTags.contains(tag)) {
                builder.setTagTextColor(Color.parseColor("#FFFFFF"));
                builder.setTagBgBorderColor(getResources().getColor(R.color.colorPrimary));
                builder.setTagBgColor(getResources().getColor(R.color.colorPrimary));
            } else {
                builder.setTagTextColor(Color.parseColor("#BBBBBB"));
                builder.setTagBgBorderColor(Color.parseColor("#F3F3F3"));
                builder.setTagBgColor(Color.parseColor("#F3F3F3"));
            }
            addView(builder.create(getContext()));
        }
    }

}
