/*
 * Caches child-view lookups for each parent in a SparseArray stored as the parent's tag, so
 * findViewById runs only on the first lookup of an id.
 */
package com.gallanix.licai.util;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

    private ViewFinder() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parentView, int viewId) {
        // The parent's tag must be unset or this cache, since any other tag object makes the cast
        // fail. A null lookup is cached as null, so the next call searches again.
        SparseArray<View> viewHolder = (SparseArray<View>) parentView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            parentView.setTag(viewHolder);
        }

        View childView = viewHolder.get(viewId);
        if (childView == null) {
            childView = parentView.findViewById(viewId);
            viewHolder.put(viewId, childView);
        }

        return (T) childView;
    }

}
