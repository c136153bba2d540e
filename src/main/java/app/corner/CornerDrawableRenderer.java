/*
 * Draws the corner drawables set up in CornerDrawableHelper around a rectangle: drawInBounds
 * stores the rectangle in the shared bounds field, then drawCorners places and draws each corner
 * whose flag bit is set.
 */
package app.corner;

import android.content.Context;
import android.graphics.Canvas;

public class CornerDrawableRenderer extends CornerDrawableHelper {
    public CornerDrawableRenderer(Context context) {
        super(context);
    }

    private void drawCorners(Canvas canvas) {
        int left = this.bounds.left;
        int right = this.bounds.right;
        int top = this.bounds.top;
        int bottom = this.bounds.bottom;
        // Bits 0x1 and 0x2 draw below the bottom edge and bits 0x4 and 0x8 above the top edge,
        // each as a cornerSize square; with bounds (0,0,100,50) and cornerSize 8, bottom-left
        // covers (0,50,8,58) and top-right covers (92,-8,100,0).
        if ((this.cornerFlags & 0x1) != 0x0) {
            this.bottomLeftDrawable.setBounds(left, bottom, this.cornerSize + left, this.cornerSize + bottom);
            this.bottomLeftDrawable.draw(canvas);
        }
        if ((this.cornerFlags & 0x2) != 0x0) {
            this.bottomRightDrawable.setBounds(right - this.cornerSize, bottom, right, this.cornerSize + bottom);
            this.bottomRightDrawable.draw(canvas);
        }
        if ((this.cornerFlags & 0x4) != 0x0) {
            this.topLeftDrawable.setBounds(left, top - this.cornerSize, this.cornerSize + left, top);
            this.topLeftDrawable.draw(canvas);
        }
        if ((this.cornerFlags & 0x8) != 0x0) {
            this.topRightDrawable.setBounds(right - this.cornerSize, top - this.cornerSize, right, top);
            this.topRightDrawable.draw(canvas);
        }
    }

    public void drawInBounds(int left, int top, int right, int bottom, Canvas canvas) {
        this.bounds.set(left, top, right, bottom);
        this.drawCorners(canvas);
    }
}
