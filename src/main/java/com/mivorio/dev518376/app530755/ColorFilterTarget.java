/*
 * Shows Glide drawables in an ImageView and applies an optional ColorMatrix tint to loaded
 * resources and to any drawable passed to setDrawable. When a resource arrives, a still image that
 * is nearly square in a nearly square view is wrapped to be exactly square. The color filter is
 * then applied and the base class handles the transition. The drawable is kept so that onStart,
 * onStop and setColorMatrix can act on it later. setColorMatrix stores the matrix for future loads
 * and reapplies it at once to the kept drawable.
 */
package com.mivorio.dev518376.app530755;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SquaringDrawable;

public class ColorFilterTarget extends GlideDrawableImageViewTarget
{
    private ColorMatrix colorMatrix;
    private GlideDrawable resourceDrawable;
    /**
     * The value -1 is passed to setLoopCount for every ready resource and again in setColorMatrix,
     * and it means Glide's loop-forever setting for animated drawables.
     */
    private int loopCount = -1;
    
    public ColorFilterTarget(ImageView imageView, ColorMatrix colorMatrix)
    {
        super(imageView);
        this.colorMatrix = colorMatrix;
    }

    public void onResourceReady(GlideDrawable resource,
            GlideAnimation<? super GlideDrawable> transition)
    {
        if (!resource.isAnimated())
        {
            // If the view has no height yet, the float division gives Infinity or NaN, the check
            // below fails and nothing is squared.
            float viewAspectRatio = (float) view.getWidth() / view.getHeight();
            float drawableAspectRatio = ((float)resource.getIntrinsicWidth()) / resource.getIntrinsicHeight();
            // Both ratios must be within 0.05 of 1. A 100x102 view gives 0.98 and passes, while a
            // 100x110 view gives about 0.91 and leaves the drawable as it is.
            if (Math.abs(viewAspectRatio - 1f) <= 0.05f && Math.abs(drawableAspectRatio - 1f) <= 0.05f)
            {
                // If image is close to being square, make it square
                resource = new SquaringDrawable(resource, view.getWidth());
            }
        }

        if (resource != null && colorMatrix != null)
        {
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            // Calling mutate() before setColorFilter keeps the filter from spreading to other
            // drawables that share this one's constant state.
            resource.mutate();
            resource.setColorFilter(filter);
        }

        super.onResourceReady(resource, transition);
        // Kept for start and stop in onStart() and onStop(), and for reapplying a new matrix in
        // setColorMatrix.
        resourceDrawable = resource;
        resourceDrawable.setLoopCount(loopCount);

        resourceDrawable.start();
    }

    @Override
    public final void setDrawable(Drawable placeholder)
    {
        if (placeholder != null && colorMatrix != null)
        {
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            placeholder.mutate();
            placeholder.setColorFilter(filter);
        }

        // The filter is applied only when both the drawable and a matrix are present, and a null
        // drawable is still set, which empties the view.
        view.setImageDrawable(placeholder);
    }

    private void showDrawable(GlideDrawable drawable)
    {
        view.setImageDrawable(drawable);
    }

    @Override
    public final void setResource(GlideDrawable resource)
    {
        // The base class behaviour is replaced here, so the drawable goes straight into the view.
        showDrawable(resource);
    }

    @Override
    public final void onStart()
    {
        if (resourceDrawable != null)
        {
            resourceDrawable.start();
        }
    }

    @Override
    public final void onStop()
    {
        if (resourceDrawable != null)
        {
            resourceDrawable.stop();
        }
    }

    @Override
    public void onLoadCleared(Drawable errorDrawable)
    {
        super.onLoadCleared(errorDrawable);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable)
    {
        super.onLoadFailed(e, errorDrawable);
    }

    @Override
    public final void onLoadStarted(Drawable placeholder)
    {
        super.onLoadStarted(placeholder);
    }

    public final void setColorMatrix(ColorMatrix matrix)
    {
        colorMatrix = matrix;
        // A null matrix is stored for future loads, but the filter already on the kept drawable
        // stays in place.
        if (resourceDrawable != null && matrix != null)
        {
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            resourceDrawable.mutate();
            resourceDrawable.setColorFilter(filter);

            resourceDrawable.setLoopCount(loopCount);
            showDrawable(resourceDrawable);
        }
    }
}
