/*
 * Unhooks its adapter whenever it leaves the window and otherwise behaves as a plain RecyclerView;
 * all three constructors just pass their arguments up.
 */
package com.mivorio.dev518376.app530755;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true removes and recycles the current item views, so a detached list keeps
        // neither the adapter nor views bound to it until another adapter is set.
        swapAdapter(null,true);
    }
}
