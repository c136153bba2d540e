/*
 * Draws the dB scale labels beside the equalizer grid: " 10dB" at the top, "  0dB" at the midpoint
 * and "-10dB" at the bottom. They use the same ten-interval spacing over lineHeight as the grid
 * lines, shifted down by the bar's top padding. Text is right-aligned at rightMargin + 5, so each
 * label ends at that x.
 */
package app.equalizer.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.sec.android.app.soundalive.R;

import app.util.RestrictModeUtil;

public class EqualizerLabelView extends View {

    private Context context;

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int lineHeight = getResources().getDimensionPixelSize(R.dimen.equalizer_control_bar_level_line_height);

    /**
     * Computed from the default paint at construction; onDraw recomputes it after setting the text
     * size.
     */
    private float baseline = textPaint.ascent() / 2.0f;

    public EqualizerLabelView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        float divider = 10.0f;

        textPaint.setColor(context.getColor(R.color.equalizer_text_color));
        textPaint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        textPaint.setTextSize(getResources().getDimension(R.dimen.equalizer_control_bar_line_text_size));
        // ascent() is negative, so subtracting half of it moves the baseline down by half the
        // ascent and roughly centers the text on the line's y.
        baseline = textPaint.ascent() / 2.0f;
        textPaint.setTextAlign(Paint.Align.RIGHT);

        float topMargin = getResources().getDimension(R.dimen.equalizer_control_bar_layout_padding_top);
        Resources resources = getResources();
        // The desktop margin is used when RestrictModeUtil.isDexMode() is true.
        float rightMargin = RestrictModeUtil.isDexMode() ? resources.getDimension(R.dimen.text_db_margin_desktop) : resources.getDimension(R.dimen.text_db_margin);

        for (int i = 0; i <= divider; i++) {
            float y = (float) ((double) i * lineHeight / divider);
            // Only indices 0, 5 and 10 get a label; the other lines stay unlabeled.
            switch (i) {
                case 0:
                    canvas.drawText(" 10dB", rightMargin + 5, y - baseline + topMargin, textPaint);
                    break;
                case 5:
                    canvas.drawText("  0dB", rightMargin + 5, y - baseline + topMargin, textPaint);
                    break;
                case 10:
                    canvas.drawText("-10dB", rightMargin + 5, y - baseline + topMargin, textPaint);
                    break;
            }
        }

        canvas.restore();
    }
}
