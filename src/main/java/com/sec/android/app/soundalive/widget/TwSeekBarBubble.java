package com.sec.android.app.soundalive.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.sec.android.app.soundalive.R;

/**
 * The Class TwSeekBarBubble draws bubble for tw seekbar.
 */
public class TwSeekBarBubble extends FrameLayout {

    private final boolean debug = false;
    private static final String TAG = "TwSeekbarBubble";

    /** The Constant BUBBLE_ALIGN_LEFT. */
    public static final int BUBBLE_ALIGN_LEFT = 0x0000;
    /** The Constant BUBBLE_ALIGN_RIGHT. */
    public static final int BUBBLE_ALIGN_RIGHT = 0x0001;
    /** The Constant BUBBLE_ALIGN_TOP. */
    public static final int BUBBLE_ALIGN_TOP = 0x0002;
    /** The Constant BUBBLE_ALIGN_BOTTOM. */
    public static final int BUBBLE_ALIGN_BOTTOM = 0x0003;
    public static final int BUBBLE_ALIGN_CENTER = 0x0004;

    private Drawable mBubbleBackground;
    private CharSequence mBubbleText;
    private int mBubbleAlign = BUBBLE_ALIGN_CENTER;
    private boolean mBubbleDisplay = false;
    private int mBubblePosLeft;
    private int mBubblePosTop;
    /**
     * In dp; init and setBubbleFontSize scale it by display density.
     */
    private float TWSEEKBARBUBBLE_DEFAULT_TEXT_SIZE = 37.33f;
    private float mBubbleFontSize;
    /**
     * Holds a color resource id, not a color; it is resolved on every draw.
     */
    private int mBubbleFontColor = R.color.tw_color001;
    private Paint mTextPainter;
    private float mScale = 0;
    private Rect mBubbleDrawnRect;

    public TwSeekBarBubble(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TwSeekBarBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwSeekBarBubble(Context context) {
        super(context);
        init();
    }

    /**
     * Initializes the bubble's defaults.
     */
    private void init() {
        mScale = getContext().getResources().getDisplayMetrics().density;
        setClickable(false);
        setFocusable(false);
        // The text must be non-null whenever the bubble is drawn, since dispatchDraw and the
        // position math call toString and length on it.
        mBubbleText = " ";
        mBubbleBackground = getResources().getDrawable(
                R.drawable.sound_alive_num_popup_bg);
        mBubblePosLeft = 0;
        mBubblePosTop = 0;
        mBubbleDrawnRect = new Rect();

        mTextPainter = new Paint();
        mTextPainter.setAntiAlias(true);

        // At density 2.0 this gives 37.33 * 2 + 0.5 = 75.16 px, kept as a float.
        mBubbleFontSize = (TWSEEKBARBUBBLE_DEFAULT_TEXT_SIZE * mScale + 0.5f);
    }

    /**
     * Sets the drawable of the bubble background.
     *
     * @param background the new drawable for bubble background
     */
    public void setBubbleBackgroundDrawable(Drawable background) {
        // A null drawable is ignored and the previous background stays.
        if (background != null) {
            mBubbleBackground = background;
        }
    }

    /**
     * Sets the drawable resource of the bubble background.
     *
     * @param resid the new drawable resource for bubble background
     */
    public void setBubbleBackgroundDrawable(int resid) {
        setBubbleBackgroundDrawable(getContext().getResources()
                .getDrawable(resid));
    }

    /**
     * Sets the text for the bubble.
     *
     * @param text the new bubble text
     */
    public void setBubbleText(CharSequence text) {
        mBubbleText = text;
    }

    /**
     * Sets the text resource for the bubble.
     *
     * @param resid the new bubble text resource
     */
    public void setBubbleText(int resid) {
        setBubbleText(getContext().getResources().getText(resid));
    }

    /**
     * Sets the position of the bubble. If bubble offsets position from the widget,
     * widget is a instance of the widget(e.g. a seek bar) that you want to display bubble.
     * (left, top) is the position relative from the widget.
     *
     * @param offset widget
     * @param left bubble position from left
     * @param top bubble position from top
     */
    public void setBubblePosition(View offset, int left, int top) {
        // offset must be a descendant of this layout. The empty rect is mapped to offset's
        // top-left corner in this view's coordinates. For example, a widget at (40, 100) with left
        // 10 and top -5 gives an anchor of (50, 95).
        if (offset.getContext() != null) {
            Rect rectOffset = new Rect();
            offsetDescendantRectToMyCoords(offset, rectOffset);
            mBubblePosLeft = rectOffset.left + left;
            mBubblePosTop = rectOffset.top + top;
        }
    }

    /**
     * Sets the bubble's align.
     *
     * @param align, headers prefixed with BUBBLE_ALIGN_ mean bubble's align.
     */
    public void setBubbleAlign(int align) {
        mBubbleAlign = align;
    }

    /**
     * Shows the bubble.
     */
    public void showBubble() {
        mBubbleDisplay = true;
    }

    /**
     * Hides the bubble.
     */
    public void hideBubble() {
        mBubbleDisplay = false;
        mBubbleDrawnRect.setEmpty();
    }

    /**
     * Gets the bubble width.
     *
     * @return the width of the bubble
     */
    public int getBubbleWidth() {
        return mBubbleBackground.getIntrinsicWidth();
    }

    /**
     * Gets the bubble height.
     *
     * @return the height of the bubble
     */
    public int getBubbleHeight() {
        return mBubbleBackground.getIntrinsicHeight();
    }

    /**
     * Sets the bubble font size.
     */
    public void setBubbleFontSize(float size) {
        // Zero or a negative size restores the density-scaled default.
        if (size <= 0) {
            mBubbleFontSize = (TWSEEKBARBUBBLE_DEFAULT_TEXT_SIZE * mScale + 0.5f);
        } else {
            mBubbleFontSize = size;
        }
    }

    /**
     * Gets the bubble font size.
     */
    public float getBubbleFontSize() {
        return mBubbleFontSize;
    }

    /**
     * Sets the bubble font color.
     */
    public void setBubbleFontColor(int resId) {
        mBubbleFontColor = resId;
    }

    /* (non-Javadoc)
     * @see android.view.View#dispatchDraw(android.graphics.Canvas)
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the bubble sits above them.
        super.dispatchDraw(canvas);

        if (mBubbleDisplay) {
            Drawable dBubbleBg = mBubbleBackground;

            Rect rectBg = new Rect(); // bubble rect
            Rect rectText = new Rect();
            Rect rectBubblePadding = new Rect();
            dBubbleBg.getPadding(rectBubblePadding);

            int bubbleWidth = dBubbleBg.getIntrinsicWidth();
            int bubbleHeight = dBubbleBg.getIntrinsicHeight();
            int bubbleContentWidth = bubbleWidth
                    - (rectBubblePadding.left + rectBubblePadding.right);
            int bubbleContentHeight = bubbleHeight
                    - (rectBubblePadding.top + rectBubblePadding.bottom);

            mTextPainter.setColor(getResources().getColor(mBubbleFontColor));
            mTextPainter.setTextSize(mBubbleFontSize);

            mTextPainter.getTextBounds(mBubbleText.toString(), 0,
                    mBubbleText.length(), rectText);
            // The content widens to fit the text and bubbleWidth follows. The drawn height stays
            // intrinsic; the larger content height only shifts the text.
            if (bubbleContentWidth < rectText.width())
                bubbleContentWidth = rectText.width();
            if (bubbleContentHeight < rectText.height())
                bubbleContentHeight = rectText.height();
            bubbleWidth = rectBubblePadding.left + bubbleContentWidth
                    + rectBubblePadding.right;

            Point bubblePoint = new Point();
            // Must come after setTextSize so the width measured here matches the one measured
            // inside.
            calculateBubblePosition(bubblePoint);

            rectBg.set(bubblePoint.x, bubblePoint.y, bubblePoint.x
                    + bubbleWidth, bubblePoint.y + bubbleHeight);
            dBubbleBg.setBounds(rectBg);
            dBubbleBg.draw(canvas);
            // Kept for touch hit-testing until hideBubble clears it.
            mBubbleDrawnRect.left = bubblePoint.x;
            mBubbleDrawnRect.right = bubblePoint.x + bubbleWidth;
            mBubbleDrawnRect.top = bubblePoint.y;
            mBubbleDrawnRect.bottom = bubblePoint.y + bubbleHeight;

            // Text bounds are relative to the baseline with a negative top, so subtracting left
            // and top places the baseline. For example, content height 40, text height 30 and top
            // -28 give y + padding top + 5 + 28.
            int textX = bubblePoint.x + rectBubblePadding.left
                    + (bubbleContentWidth - rectText.width()) / 2 - rectText.left;
            int textY = bubblePoint.y + rectBubblePadding.top
                    + (bubbleContentHeight - rectText.height()) / 2
                    - rectText.top;
            int textOffset = (int) getResources().getDimension(R.dimen.eq_bubble_text_offset);

            canvas.drawText(mBubbleText.toString(), textX, textY - textOffset, mTextPainter);

            canvas.save();
        }
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean bResult = false;
        float x = ev.getX();
        float y = ev.getY();

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (mBubbleDrawnRect.contains((int)x, (int)y)) {
                mBubbleBackground.setState(PRESSED_STATE_SET);
                invalidate(mBubbleDrawnRect.left, mBubbleDrawnRect.top, mBubbleDrawnRect.right, mBubbleDrawnRect.bottom);
                bResult = true;
            }
            break;
        default:
            break;
        }

        return bResult;
    }

    /* (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (mBubbleDrawnRect.contains((int)x, (int)y)) {
                mBubbleBackground.setState(PRESSED_STATE_SET);
                invalidate(mBubbleDrawnRect.left, mBubbleDrawnRect.top, mBubbleDrawnRect.right, mBubbleDrawnRect.bottom);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            mBubbleBackground.setState(EMPTY_STATE_SET);
            invalidate(mBubbleDrawnRect.left, mBubbleDrawnRect.top, mBubbleDrawnRect.right, mBubbleDrawnRect.bottom);
            break;
        default:
            break;
        }

        return true;
    }

    /**
     * Calculate the point where the bubble will be drawn.
     *
     * @param calcPoint the point
     */
    private void calculateBubblePosition(Point calcPoint) {
        Drawable dBubbleBg = mBubbleBackground;

        Rect rectText = new Rect();
        Rect rectBubblePadding = new Rect();
        dBubbleBg.getPadding(rectBubblePadding);

        int bubbleWidth = dBubbleBg.getIntrinsicWidth();
        int bubbleHeight = dBubbleBg.getIntrinsicHeight();
        int bubbleContentWidth = bubbleWidth
                - (rectBubblePadding.left + rectBubblePadding.right);

        mTextPainter.getTextBounds(mBubbleText.toString(), 0,
                mBubbleText.length(), rectText);
        if (bubbleContentWidth < rectText.width()) {
            bubbleContentWidth = rectText.width();

        }
        bubbleWidth = rectBubblePadding.left + bubbleContentWidth
                + rectBubblePadding.right;

        // The anchor is the bubble's left edge for LEFT, right edge for RIGHT, top edge for TOP,
        // bottom edge for BOTTOM, and middle for CENTER. An unknown align leaves calcPoint
        // unchanged.
        switch (mBubbleAlign) {
        case BUBBLE_ALIGN_LEFT:
            calcPoint.x = mBubblePosLeft;
            calcPoint.y = mBubblePosTop - bubbleHeight / 2;
            break;

        case BUBBLE_ALIGN_RIGHT:
            calcPoint.x = mBubblePosLeft - bubbleWidth;
            calcPoint.y = mBubblePosTop - bubbleHeight / 2;
            break;

        case BUBBLE_ALIGN_TOP:
            calcPoint.x = mBubblePosLeft - (bubbleWidth / 2);
            calcPoint.y = mBubblePosTop;
            break;

        case BUBBLE_ALIGN_BOTTOM:
            calcPoint.x = mBubblePosLeft - (bubbleWidth / 2);
            calcPoint.y = mBubblePosTop - bubbleHeight;
            break;
        case BUBBLE_ALIGN_CENTER:
            calcPoint.x = mBubblePosLeft - (bubbleWidth / 2);
            calcPoint.y = mBubblePosTop - bubbleHeight / 2;
            break;
        default:
            break;
        }
    }
}
