/*
 * The dialog is made only through Builder, and the private constructor reads the Builder's
 * settings once. It puts a ProgressBar inside a padded FrameLayout with a rounded GradientDrawable
 * background and makes the window transparent, so only the box shows. FlowerDrawable copies the
 * direction and colours at build time, so changing the Builder later does not affect a dialog
 * already built. All sizes are in dp, multiplied by the display density.
 */
package com.org.euroapp.customviews.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Blocking progress indicator: a small rounded box in bgColor (at bgAlpha) holding a spinning
 * flower of petals, the leading petal in themeColor and the ones behind it fading to fadeColor.
 * The flower is the indeterminate drawable of a ProgressBar, which turns it by its level.
 */
public class ACProgressFlower extends Dialog {

    /**
     * Sets the angle between petals at 360 / 12 = 30 degrees, and sets the fade step as one
     * eleventh per petal.
     */
    private static final int PETALS = 12;

    private ACProgressFlower(Builder builder) {
        super(builder.context);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = builder.context.getResources().getDisplayMetrics().density;

        ProgressBar progressBar = new ProgressBar(builder.context);
        progressBar.setIndeterminateDrawable(new FlowerDrawable(builder));
        progressBar.setIndeterminate(true);
        // 48 dp, which is 96 px at density 2.
        int size = (int) (48 * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);

        GradientDrawable box = new GradientDrawable();
        // bgAlpha (0 to 1) becomes an alpha of 0 to 255; the default 0.5 gives Math.round(127.5) =
        // 128. Only the red, green and blue of bgColor are used.
        box.setColor(Color.argb(Math.round(builder.bgAlpha * 255), Color.red(builder.bgColor),
                Color.green(builder.bgColor), Color.blue(builder.bgColor)));
        box.setCornerRadius(8 * density);

        FrameLayout layout = new FrameLayout(builder.context);
        int padding = (int) (20 * density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackground(box);
        layout.addView(progressBar, params);
        setContentView(layout);
        // Without a transparent window background, the dialog's default frame would show around
        // the rounded box.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static class Builder {
        private final Context context;
        private int direction = 100;
        private int themeColor = Color.WHITE;
        private int bgColor = Color.BLACK;
        /**
         * A fraction of full opacity, from 0 to 1.
         */
        private float bgAlpha = 0.5f;
        private int fadeColor = Color.DKGRAY;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 100 turns the flower clockwise, any other value the other way.
         */
        public Builder direction(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder themeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder bgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder bgAlpha(float bgAlpha) {
            this.bgAlpha = bgAlpha;
            return this;
        }

        public Builder fadeColor(int fadeColor) {
            this.fadeColor = fadeColor;
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(this);
        }
    }

    /**
     * Petals around the centre; the level (0..10000, stepped by the ProgressBar) picks the leading
     * petal.
     */
    private static class FlowerDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF petal = new RectF();
        private final boolean clockwise;
        private final int themeColor, fadeColor;

        FlowerDrawable(Builder builder) {
            clockwise = builder.direction == 100;
            themeColor = builder.themeColor;
            fadeColor = builder.fadeColor;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float cx = bounds.exactCenterX(), cy = bounds.exactCenterY();
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            float half = radius / 10f;
            // Each petal is a bar radius/5 wide, running from the outer edge to half the radius
            // above the centre. A 96 px box gives radius 48 and a 9.6 px wide petal covering the
            // top 24 px.
            petal.set(cx - half, cy - radius, cx + half, cy - radius / 2f);
            // Dividing by 10001 instead of 10000 keeps head under 12 even at level 10000: 120000 /
            // 10001 gives 11, and level 5000 gives 5.
            int head = getLevel() * PETALS / 10001;
            for (int i = 0; i < PETALS; i++) {
                // Counts how far each petal is behind the head against the turning direction;
                // adding PETALS before % keeps the result from going negative. Clockwise with head
                // 5, petal 3 is 2 behind and petal 6 is 11 behind, the faintest.
                int behind = clockwise ? (head - i + PETALS) % PETALS : (i - head + PETALS) % PETALS;
                // behind / 11 runs from 0 to 1, so the head is painted themeColor and the petal 11
                // behind is painted fadeColor.
                paint.setColor(blend(themeColor, fadeColor, behind / (float) (PETALS - 1)));
                canvas.save();
                // Rotating the canvas about the centre lets one petal rect serve for all twelve.
                // save and restore undo each rotation so the angles do not add up.
                canvas.rotate(i * 360f / PETALS, cx, cy);
                canvas.drawRoundRect(petal, half, half, paint);
                canvas.restore();
            }
        }

        /**
         * Blends each channel separately in a straight line. Red from 255 to 0 at f 0.5 gives
         * Math.round(127.5) = 128.
         */
        private static int blend(int from, int to, float f) {
            return Color.argb(
                    Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f),
                    Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                    Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                    Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
        }

        @Override
        protected boolean onLevelChange(int level) {
            // Redraws at each level step set by the ProgressBar; returning true reports that the
            // drawable changed.
            invalidateSelf();
            return true;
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
            // Reported as translucent because the petals are drawn on a transparent area.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
