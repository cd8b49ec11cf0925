package com.mivorio.dev518376.app530755;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView target that applies an optional color matrix to the loaded drawable and to the
 * placeholder. It keeps the drawable so it can be started and stopped with the lifecycle.
 */
public class ColorFilterTarget extends com.bumptech.glide.f.b.c
{
    private ColorMatrix colorMatrix;
    private com.bumptech.glide.load.resource.a.b resourceDrawable;
    private int loopCount = -1;
    
    public ColorFilterTarget(ImageView imageView, ColorMatrix colorMatrix)
    {
        super(imageView);
        this.colorMatrix = colorMatrix;
    }

    public void a(com.bumptech.glide.load.resource.a.b resource,
            com.bumptech.glide.f.a.c<? super com.bumptech.glide.load.resource.a.b> transition)
    {
        if (!resource.a())
        {
            // For example, a 100x104 view gives 0.96 and a 50x48 drawable gives 1.04, both within
            // 0.05 of 1. A zero height gives an infinite or NaN ratio, which fails the check, so
            // nothing is squared.
            float viewAspectRatio = (float) ((ImageView)h).getWidth() / ((ImageView)h).getHeight();
            float drawableAspectRatio = ((float)resource.getIntrinsicWidth()) / resource.getIntrinsicHeight();
            if (Math.abs(viewAspectRatio - 1f) <= 0.05f && Math.abs(drawableAspectRatio - 1f) <= 0.05f)
            {
                // If image is close to being square, make it square
                resource = new com.bumptech.glide.f.b.h(resource, ((ImageView)h).getWidth());
            }
        }

        if (resource != null && colorMatrix != null)
        {
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            // mutate() comes first so the filter does not spread to other drawables that share the
            // same state.
            resource.mutate();
            resource.setColorFilter(filter);
        }

        super.a(resource, transition);
        // Kept for start and stop in b() and c(), and for reapplying a new matrix in
        // setColorMatrix.
        resourceDrawable = resource;
        resourceDrawable.a(loopCount);

        resourceDrawable.start();
    }

    @Override
    public final void c(Drawable placeholder)
    {
        // The placeholder gets the same filter. A null placeholder clears the image.
        if (placeholder != null && colorMatrix != null)
        {
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            placeholder.mutate();
            placeholder.setColorFilter(filter);
        }

        ((ImageView) h).setImageDrawable(placeholder);
    }

    @Override
    public void a(Object obj, com.bumptech.glide.f.a.c transition)
    {
        a((com.bumptech.glide.load.resource.a.b) obj, transition);
    }

    private void showDrawable(com.bumptech.glide.load.resource.a.b drawable)
    {
        ((ImageView) h).setImageDrawable(drawable);
    }

    @Override
    public final void a(Object o)
    {
        showDrawable((com.bumptech.glide.load.resource.a.b)o);
    }

    @Override
    public final void b()
    {
        if (resourceDrawable != null)
        {
            resourceDrawable.start();
        }
    }

    @Override
    public final void c()
    {
        if (resourceDrawable != null)
        {
            resourceDrawable.stop();
        }
    }

    @Override
    public void a(Drawable errorDrawable)
    {
        super.a(errorDrawable);
    }

    @Override
    public void a(Exception e, Drawable errorDrawable)
    {
        super.a(e, errorDrawable);
    }

    @Override
    public final void b(Drawable placeholder)
    {
        super.b(placeholder);
    }

    public final void setColorMatrix(ColorMatrix matrix)
    {
        colorMatrix = matrix;
        if (resourceDrawable != null && matrix != null)
        {
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            resourceDrawable.mutate();
            resourceDrawable.setColorFilter(filter);

            resourceDrawable.a(loopCount);
            showDrawable(resourceDrawable);
        }
    }
}
