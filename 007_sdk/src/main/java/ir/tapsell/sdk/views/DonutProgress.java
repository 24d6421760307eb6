/*
 * Draws itself from a Style fixed at construction, whose colours and widths are copied into four
 * Paints. Only progress and the typeface change afterwards, and each change calls invalidate.
 * onDraw paints in layers, each over the last: the filled inner circle, the full unfinished ring,
 * the finished arc of progress/max of 360 degrees, and the centred text. max is fixed at 100, so
 * progress reads as a percentage.
 */
package ir.tapsell.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import ir.tapsell.sdk.utils.FontManager;

/**
 * A progress ring: the unfinished ring, the finished arc over it from the starting degree, and the
 * progress (or the given text) with prefix and suffix in the middle.
 */
public class DonutProgress extends View {
    private final Style style;
    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    /**
     * setProgress keeps this within 0..max.
     */
    private int progress = 0;
    private final int max = 100;

    /**
     * Colours are ARGB ints; texts may be null.
     */
    public static class Style {
        /**
         * Degrees clockwise from 12 o'clock. onDraw subtracts 90 because Canvas angles start at 3
         * o'clock.
         */
        final int startingDegree;
        /**
         * When set, this text replaces the progress number in the middle.
         */
        final String text;
        final int innerBackgroundColor;
        final int textColor;
        final float finishedStrokeWidth;
        final float unfinishedStrokeWidth;
        final float textSize;
        final int finishedStrokeColor;
        final String prefixText;
        final String suffixText;
        final int unfinishedStrokeColor;

        public Style(int startingDegree, String text, int innerBackgroundColor, int textColor,
                     float finishedStrokeWidth, float unfinishedStrokeWidth, float textSize,
                     int finishedStrokeColor, String prefixText, String suffixText, int unfinishedStrokeColor) {
            this.startingDegree = startingDegree;
            this.text = text;
            this.innerBackgroundColor = innerBackgroundColor;
            this.textColor = textColor;
            this.finishedStrokeWidth = finishedStrokeWidth;
            this.unfinishedStrokeWidth = unfinishedStrokeWidth;
            this.textSize = textSize;
            this.finishedStrokeColor = finishedStrokeColor;
            this.prefixText = prefixText;
            this.suffixText = suffixText;
            this.unfinishedStrokeColor = unfinishedStrokeColor;
        }
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr, Style style) {
        super(context, attrs, defStyleAttr);
        this.style = style;
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setColor(style.finishedStrokeColor);
        finishedPaint.setStrokeWidth(style.finishedStrokeWidth);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setColor(style.unfinishedStrokeColor);
        unfinishedPaint.setStrokeWidth(style.unfinishedStrokeWidth);
        innerPaint.setColor(style.innerBackgroundColor);
        textPaint.setColor(style.textColor);
        textPaint.setTextSize(style.textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTypeface(FontManager.FontName fontName) {
        // FontManager may copy the font file on the calling thread before returning.
        textPaint.setTypeface(FontManager.getTypeface(getContext(), fontName));
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        // Clamped into 0..100: -5 becomes 0 and 130 becomes 100.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is inset by the wider stroke width, so neither stroke, centred on the oval's
        // edge, is clipped by the view.
        float stroke = Math.max(style.finishedStrokeWidth, style.unfinishedStrokeWidth);
        ring.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // The inner circle sits at the centre. Example: a 200x200 view with a 10-pixel stroke
        // gives radius (200-10)/2 = 95 at (100,100).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (Math.min(getWidth(), getHeight()) - stroke) / 2f, innerPaint);
        canvas.drawArc(ring, 0, 360, false, unfinishedPaint);
        // Example: startingDegree 0 and progress 25 sweep 90 degrees from -90, a quarter ring from
        // 12 o'clock to 3 o'clock.
        canvas.drawArc(ring, style.startingDegree - 90, progress * 360f / max, false, finishedPaint);
        // A null prefix or suffix becomes empty.
        String text = (style.prefixText == null ? "" : style.prefixText)
                + (style.text != null ? style.text : String.valueOf(progress))
                + (style.suffixText == null ? "" : style.suffixText);
        // Subtracting descent and ascent (ascent is negative) centres the glyph box vertically.
        // Example: height 200, ascent -30, descent 8 give a baseline of (200-8+30)/2 = 111.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - textPaint.descent() - textPaint.ascent()) / 2f, textPaint);
    }
}
