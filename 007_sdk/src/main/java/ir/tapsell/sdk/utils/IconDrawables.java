/*
 * Three static Drawables of one private class, told apart by a kind number: 0 is sound on, 1 sound
 * off, 2 back. Each use of an icon shares one instance, so bounds, alpha and colour filter set on
 * it apply wherever it is drawn. draw maps the bounds onto a 24-unit grid, so each shape stretches
 * with its bounds.
 */
package ir.tapsell.sdk.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The full-screen player's icons, plain white shapes drawn in code on a 24x24 grid scaled to the
 * bounds: a speaker with a wave (sound on), a speaker with a cross (sound off), a left arrow
 * (back).
 */
public class IconDrawables {
    public static final Drawable soundOnIcon = new Icon(0);
    public static final Drawable soundOffIcon = new Icon(1);
    public static final Drawable backIcon = new Icon(2);

    private static class Icon extends Drawable {
        private final int kind;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Icon(int kind) {
            this.kind = kind;
            paint.setColor(Color.WHITE);
            // The stroke width is in grid units and scales with the canvas: 2/24 of the icon's
            // size.
            paint.setStrokeWidth(2);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            canvas.save();
            canvas.translate(b.left, b.top);
            // Example: 48x48 bounds scale by 2, so the back arrow's shaft runs from x=8 to x=40
            // pixels.
            canvas.scale(b.width() / 24f, b.height() / 24f);
            // Any kind other than 2 draws the speaker. Kind 0 adds the wave, and every other kind
            // adds the cross.
            if (kind == 2) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(4, 12, 20, 12, paint);
                canvas.drawLine(4, 12, 11, 5, paint);
                canvas.drawLine(4, 12, 11, 19, paint);
            } else {
                Path speaker = new Path();
                speaker.moveTo(3, 9);
                speaker.lineTo(7, 9);
                speaker.lineTo(12, 4);
                speaker.lineTo(12, 20);
                speaker.lineTo(7, 15);
                speaker.lineTo(3, 15);
                speaker.close();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(speaker, paint);
                paint.setStyle(Paint.Style.STROKE);
                if (kind == 0) {
                    // The arc lies in the oval from (10,7) to (18,17) and sweeps from -60 to +60
                    // degrees, measured clockwise from 3 o'clock, giving a curve to the right of
                    // the speaker.
                    canvas.drawArc(10, 7, 18, 17, -60, 120, false, paint);
                } else {
                    canvas.drawLine(15, 9, 21, 15, paint);
                    canvas.drawLine(21, 9, 15, 15, paint);
                }
            }
            // Restoring undoes the translate and scale, leaving the caller's canvas as it was.
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // The shapes leave transparent space around them, so the icon reports itself as
            // translucent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
