/*
 * The strip keeps no titles of its own: each draw reads the count and titles from the attached
 * pager's adapter. currentPosition only places the underline, so the caller must keep it in step
 * with setCurrentPosition. scrollToChild handles horizontal scrolling, and a tap goes back to the
 * pager through setCurrentItem. Unless setTitleWidth gives a fixed width, the titles share the
 * view width equally.
 */
package com.org.euroapp.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the pager's page titles side by side, titleWidth pixels each, with an underline under the
 * current one. A tap on a title shows that page.
 */
public class TabStrip extends View {

    private ViewPager viewPager;
    private int currentPosition = 0;
    /**
     * When this is 0, getTitleWidth splits the view width evenly among the titles.
     */
    private int titleWidth = 0;
    /**
     * In raw pixels, with no density scaling.
     */
    private int underlineHeight = 5;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint underlinePaint = new Paint();

    public TabStrip(Context context) {
        this(context, null);
    }

    public TabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        underlinePaint.setColor(Color.WHITE);
        setTextSize(16);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Takes the pager's current page at once, so the underline is right before any later
        // setCurrentPosition call.
        currentPosition = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
        invalidate();
    }

    /**
     * Scrolls so the title at position, moved by offset pixels, sits in the middle where the titles
     * allow it.
     */
    public void scrollToChild(int position, int offset) {
        int width = getTitleWidth();
        int maxScroll = Math.max(0, getTitleCount() * width - getWidth());
        // With 5 titles 200 px wide in a 500 px view, maxScroll is 500. Position 3 with offset 0
        // gives x = 600 - 150 = 450, which centres title 3 at 700. Position 0 gives -150, which is
        // clamped to 0.
        int x = position * width + offset - (getWidth() - width) / 2;
        scrollTo(Math.max(0, Math.min(x, maxScroll)), 0);
    }

    public void setTitleWidth(int titleWidth) {
        this.titleWidth = titleWidth;
        invalidate();
    }

    /**
     * Size in sp, as TextView.setTextSize takes it.
     */
    public void setTextSize(int size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlinePaint.setColor(color);
        invalidate();
    }

    public void setUnderlineHeight(int height) {
        underlineHeight = height;
        requestLayout();
        invalidate();
    }

    private int getTitleCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    private int getTitleWidth() {
        // A fixed width wins. With no titles the method returns 0 instead of dividing the width by
        // a count of zero.
        if (titleWidth > 0 || getTitleCount() == 0) {
            return titleWidth;
        }
        return getWidth() / getTitleCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The height is twice the text height plus the underline: 20 px text and a 5 px underline
        // give 45. resolveSize lets an exact or at-most parent spec override that.
        int height = (int) Math.ceil(fm.descent - fm.ascent) * 2 + underlineHeight;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getTitleCount();
        if (count == 0) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int width = getTitleWidth();
        int height = getHeight();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centres the text in the band above the underline. Ascent is negative, so subtracting the
        // mean of ascent and descent moves the baseline below the band's middle.
        float baseline = (height - underlineHeight) / 2f - (fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title != null) {
                // The x value is the title's centre, because textPaint aligns text to the centre.
                canvas.drawText(title.toString(), i * width + width / 2f, baseline, textPaint);
            }
        }
        int left = currentPosition * width;
        canvas.drawRect(left, height - underlineHeight, left + width, height, underlinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a pager or a positive width a tap cannot be mapped to a page, so the default
        // View handling runs.
        if (viewPager == null || getTitleWidth() <= 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Adds scrollX to turn the touch point into strip content x before dividing. For
            // example, x 100 with scroll 450 and width 200 gives 550 / 200, which is title 2.
            int position = (int) ((event.getX() + getScrollX()) / getTitleWidth());
            if (position >= 0 && position < getTitleCount()) {
                viewPager.setCurrentItem(position);
            }
        }
        // Returns true on every event, including ACTION_DOWN, so the rest of the gesture up to
        // ACTION_UP keeps coming here.
        return true;
    }
}
