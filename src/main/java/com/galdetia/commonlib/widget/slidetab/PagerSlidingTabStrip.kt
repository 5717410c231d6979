/*
 * setViewPager builds one TextView tab per adapter page and hooks a page listener. onPageScrolled
 * stores the page and fraction, scrolls the strip and redraws, while onPageSelected recolors and
 * scales the tabs. onDraw then paints the underline, an indicator sliding from the current tab to
 * the next, and the dividers.
 */
package com.galdetia.commonlib.widget.slidetab

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.galdetia.commonlib.R
import com.galdetia.commonlib.utils.DensityUtil

/**
 * A row of tab titles for a ViewPager, taken from its adapter's page titles, with an indicator
 * under the current tab. Tapping a tab shows its page; paging moves the indicator. Styled by the
 * psts* attributes.
 */
class PagerSlidingTabStrip @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    HorizontalScrollView(context, attrs, defStyle) {

    /**
     * The scroll view's only child, where the tab index equals the page index.
     */
    private val tabsContainer = LinearLayout(context)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var pager: ViewPager? = null
    private var delegatePageListener: ViewPager.OnPageChangeListener? = null
    /**
     * The page at the left of the current scroll and the fraction 0..1 toward the next page.
     * onPageScrolled sets them and onDraw reads them.
     */
    private var currentPosition = 0
    private var currentOffset = 0f

    private var indicatorColor = Color.parseColor("#3C7CFC")
    private var underlineColor = Color.TRANSPARENT
    private var dividerColor = Color.TRANSPARENT
    /**
     * Pixel values come from dp at construction; e.g. 2 dp is 6 px at density 3.
     */
    private var indicatorHeight = DensityUtil.dp2px(2)
    private var underlineHeight = 0
    private var dividerPadding = DensityUtil.dp2px(12)
    private var tabPadding = DensityUtil.dp2px(12)
    /**
     * The distance kept to the left of the current tab while the strip follows scrolling, so part
     * of the strip before it stays in view.
     */
    private var scrollOffset = DensityUtil.dp2px(52)
    private var shouldExpand = false
    private var textAllCaps = false
    private var smoothScroll = true
    /**
     * 0 means no zoom; e.g. 0.2 draws the selected tab at 1.2 times its size.
     */
    private var scaleZoomMax = 0f
    private var tabBackground = 0
    private var tabTextColor = Color.parseColor("#666666")
    private var textSelectedColor = Color.parseColor("#3C7CFC")
    /**
     * Set in pixels with COMPLEX_UNIT_PX, so TextView doesn't scale it again.
     */
    private var tabTextSize = DensityUtil.dp2px(15)

    init {
        // Stretches tabsContainer to the strip's width when the tabs are narrower, which expanded
        // tabs need for their weights to apply.
        isFillViewport = true
        // View groups skip onDraw by default, and without this the indicator would not be drawn.
        setWillNotDraw(false)
        tabsContainer.orientation = LinearLayout.HORIZONTAL
        addView(tabsContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Each getter takes the current field as its fallback, so an unset attribute keeps its
        // default.
        val a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip)
        indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor)
        underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor)
        dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor)
        indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight)
        underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight)
        dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPaddingTopBottom, dividerPadding)
        tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPadding)
        scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset)
        shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand)
        textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps)
        smoothScroll = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsSmoothScrollWhenClickTab, smoothScroll)
        scaleZoomMax = a.getFloat(R.styleable.PagerSlidingTabStrip_pstsScaleZoomMax, scaleZoomMax)
        tabBackground = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackground)
        // The text color attribute is tabTextColor, without the psts prefix.
        tabTextColor = a.getColor(R.styleable.PagerSlidingTabStrip_tabTextColor, tabTextColor)
        textSelectedColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsTextSelectedColor, textSelectedColor)
        a.recycle()
    }

    fun setViewPager(pager: ViewPager) {
        this.pager = pager
        // The adapter must be set before this call; its count and titles are read only here.
        val adapter = pager.adapter ?: throw IllegalStateException("ViewPager does not have adapter instance.")
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                currentPosition = position
                currentOffset = positionOffset
                // The position is stored before the redraw so that onDraw uses the fresh values.
                scrollToChild(position, positionOffset)
                invalidate()
                delegatePageListener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                updateTabStyles(position)
                delegatePageListener?.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                delegatePageListener?.onPageScrollStateChanged(state)
            }
        })
        // Clears old tabs so that a second call doesn't add duplicates.
        tabsContainer.removeAllViews()
        for (i in 0 until adapter.count) {
            val tab = TextView(context)
            tab.text = adapter.getPageTitle(i)
            tab.gravity = Gravity.CENTER
            tab.isAllCaps = textAllCaps
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize.toFloat())
            tab.setPadding(tabPadding, 0, tabPadding, 0)
            if (tabBackground != 0) tab.setBackgroundResource(tabBackground)
            // Each lambda keeps its own i, so a tap selects that tab's page.
            tab.setOnClickListener { pager.setCurrentItem(i, smoothScroll) }
            val lp = if (shouldExpand) LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            else LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            tabsContainer.addView(tab, lp)
        }
        // Matches the pager's current page at once; the strip itself only scrolls on the next
        // scroll event.
        currentPosition = pager.currentItem
        updateTabStyles(currentPosition)
    }

    /** Told of the pager's page changes after the strip has followed them. */
    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener?) {
        delegatePageListener = listener
    }

    private fun updateTabStyles(selected: Int) {
        for (i in 0 until tabsContainer.childCount) {
            val tab = tabsContainer.getChildAt(i) as TextView
            tab.setTextColor(if (i == selected) textSelectedColor else tabTextColor)
            val scale = if (i == selected && scaleZoomMax > 0f) 1f + scaleZoomMax else 1f
            tab.scaleX = scale
            tab.scaleY = scale
        }
    }

    private fun scrollToChild(position: Int, offset: Float) {
        // If there is no tab at that position, e.g. for pages beyond the tabs built, the scroll is
        // left as it is.
        val tab = tabsContainer.getChildAt(position) ?: return
        var x = tab.left + (tab.width * offset).toInt()
        // E.g. tab left 300, width 200, offset 0.5 and scrollOffset 156 give 400 − 156 = 244. The
        // first page at rest scrolls to 0. HorizontalScrollView.scrollTo clamps x to the scroll
        // range.
        if (position > 0 || offset > 0) x -= scrollOffset
        scrollTo(x, 0)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Before setViewPager there are no tabs, so nothing is drawn.
        val current = tabsContainer.getChildAt(currentPosition) ?: return
        val h = height.toFloat()
        paint.color = underlineColor
        // The underline spans the whole tab row; at height 0 it draws nothing.
        canvas.drawRect(0f, h - underlineHeight, tabsContainer.width.toFloat(), h, paint)
        var left = current.left.toFloat()
        var right = current.right.toFloat()
        val next = tabsContainer.getChildAt(currentPosition + 1)
        // Blends toward the next tab by currentOffset: a current tab at 0..200, the next at
        // 200..500 and an offset of 0.5 give 100..350.
        if (currentOffset > 0f && next != null) {
            left += (next.left - left) * currentOffset
            right += (next.right - right) * currentOffset
        }
        paint.color = indicatorColor
        canvas.drawRect(left, h - indicatorHeight, right, h, paint)
        paint.color = dividerColor
        // Draws one line after each tab except the last, inset by dividerPadding at the top and
        // bottom.
        for (i in 0 until tabsContainer.childCount - 1) {
            val x = tabsContainer.getChildAt(i).right.toFloat()
            canvas.drawLine(x, dividerPadding.toFloat(), x, h - dividerPadding, paint)
        }
    }
}
