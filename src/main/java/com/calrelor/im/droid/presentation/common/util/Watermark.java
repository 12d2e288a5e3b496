package com.calrelor.im.droid.presentation.common.util;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calrelor.im.droid.data.pojo.Team;
import com.calrelor.im.droid.domian.Source;

/**
 * Lays the signed-in member's name, repeated and slanted, over a whole screen, so it shows on
 * screenshots and photos of the screen. The layer takes no touches.
 */
public class Watermark {

    /** Marks the layer on the window, so a second show replaces it instead of stacking. */
    private static final String TAG = "calrelor_watermark";

    private static final int TEXT_COLOR = Color.argb(0x26, 0x80, 0x80, 0x80);
    private static final float TEXT_SIZE_SP = 14f;
    private static final float ROTATION = -30f;

    private static Watermark instance;

    public static Watermark getInstance() {
        if (instance == null) {
            instance = new Watermark();
        }
        return instance;
    }

    private Watermark() {
    }

    /**
     * Puts the watermark on top of the activity's window. Does nothing when no member is signed in;
     * removes an existing one when the team has turned the watermark off (defaultWatermark 0).
     */
    public void show(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        View old = root.findViewWithTag(TAG);
        if (old != null) {
            root.removeView(old);
        }

        Team team = Source.imdRepository != null ? Source.imdRepository.getTeam() : null;
        if (team == null || (team.getDefaultWatermark() != null && team.getDefaultWatermark() == 0)) {
            return;
        }
        String text = buildText(team);
        if (TextUtils.isEmpty(text)) {
            return;
        }

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                activity.getResources().getDisplayMetrics());
        View layer = new View(activity);
        layer.setTag(TAG);
        layer.setBackground(new WatermarkDrawable(text, textSize));
        layer.setClickable(false);
        layer.setFocusable(false);
        layer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Added last, so it is drawn above the content.
        root.addView(layer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Member name and the part of the email before '@', e.g. "Li Lei lilei"; either alone when the
     * other is missing.
     */
    private static String buildText(Team team) {
        String name = team.getTeamMemberName();
        String email = team.getUserEmail();
        String account = null;
        if (!TextUtils.isEmpty(email)) {
            int at = email.indexOf('@');
            account = at > 0 ? email.substring(0, at) : email;
        }
        if (TextUtils.isEmpty(name)) {
            return account;
        }
        return TextUtils.isEmpty(account) ? name : name + " " + account;
    }

    /**
     * Fills its bounds with the text in a staggered grid, every row rotated by the same angle.
     */
    private static class WatermarkDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String text;

        WatermarkDrawable(String text, float textSize) {
            this.text = text;
            paint.setColor(TEXT_COLOR);
            paint.setTextSize(textSize);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect bounds = getBounds();
            int width = bounds.width();
            int height = bounds.height();
            if (width <= 0 || height <= 0) {
                return;
            }
            float textWidth = paint.measureText(text);
            float stepX = textWidth + paint.getTextSize() * 4;
            float stepY = paint.getTextSize() * 6;
            // The diagonal covers the bounds at any rotation.
            int diagonal = (int) Math.sqrt(width * (double) width + height * (double) height);

            canvas.save();
            canvas.rotate(ROTATION, bounds.exactCenterX(), bounds.exactCenterY());
            float left = bounds.exactCenterX() - diagonal / 2f;
            float top = bounds.exactCenterY() - diagonal / 2f;
            int row = 0;
            for (float y = top; y < top + diagonal; y += stepY, row++) {
                // Every other row is shifted half a step, so the text does not line up in columns.
                float offset = (row % 2 == 0) ? 0 : stepX / 2;
                for (float x = left - offset; x < left + diagonal; x += stepX) {
                    canvas.drawText(text, x, y, paint);
                }
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
