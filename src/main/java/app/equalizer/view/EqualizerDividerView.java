/*
 * Draws eleven evenly spaced horizontal lines across the equalizer control bar width, from y 0
 * down to lineHeight. Indices 0, 5 and 10 use the bold stroke width and the main divider color,
 * doubled in width at index 0; the other lines use the normal width and the sub divider color.
 */
package app.equalizer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.sec.android.app.soundalive.R;

public class EqualizerDividerView extends View {

    private Context context;

    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int lineHeight = getResources().getDimensionPixelSize(R.dimen.equalizer_control_bar_level_line_height);

    public EqualizerDividerView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float lWidth = getResources().getDimensionPixelSize(R.dimen.equalizer_control_bar_width);
        float divider = 10.0f;
        int iLineIntervalNormal = getResources().getInteger(R.integer.normal);
        int iLineIntervalBold = getResources().getInteger(R.integer.bold);

        linePaint.setColor(context.getColor(R.color.divider_color));
        linePaint.setTextSize(getResources().getDimension(R.dimen.equalizer_control_bar_line_text_size));

        // The float comparison runs i from 0 to 10 inclusive, giving eleven lines and ten
        // intervals.
        for (int i = 0; i <= divider; i++) {
            // i * lineHeight is computed as an int before dividing by 10.0f; with lineHeight 200,
            // y steps 0, 20, ..., 200.
            float y = (float) (i * lineHeight / divider);
            // Index 0 is the top line and gets twice the bold stroke width.
            if (i == 0) {
                linePaint.setStrokeWidth(iLineIntervalBold * 2);
                linePaint.setColor(context.getColor(R.color.equalizer_main_divider_color));
            } else if (i == 5 || i == 10) {
                linePaint.setStrokeWidth(iLineIntervalBold);
                linePaint.setColor(context.getColor(R.color.equalizer_main_divider_color));
            } else {
                linePaint.setStrokeWidth(iLineIntervalNormal);
                linePaint.setColor(context.getColor(R.color.equalizer_sub_divider_color));
            }

            canvas.drawLine(0.0f, y, lWidth, y, linePaint);
        }
    }
}
