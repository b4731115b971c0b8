/*
 * Clips the image to a rounded rectangle the size of the view, rebuilding the clip on every draw.
 */
package com.oppo.mobad.biz.ui.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * ImageView that draws its content inside a rectangle with rounded corners.
 */
public class RoundImageView extends ImageView {

    /**
     * Corner radius in pixels.
     */
    private final float radius;

    private final Path clipPath = new Path();

    private final RectF bounds = new RectF();

    public RoundImageView(Context context, float radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        // The path comes from the current width and height each time, so a resize needs no extra
        // call; a radius of 0 gives square corners.
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // The save and restore keep the clip to this view's own drawing and leave the canvas as it
        // was for whatever draws next.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
