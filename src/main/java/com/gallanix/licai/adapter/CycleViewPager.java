/*
 * Turns a ViewPager into an endless loop by wrapping any adapter with two extra pages: position 0
 * copies the last real page and the final position copies the first. A relay listener records the
 * selected position. When scrolling goes idle on one of the copies, it jumps without animation to
 * the matching real page, so swiping never meets an end. Touch handling can also be switched off
 * while programmatic paging keeps working.
 */
package com.gallanix.licai.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class CycleViewPager extends ViewPager{
    /**
     * When true, both touch handlers return false, so the pager neither takes nor handles swipes;
     * setCurrentItem still moves it.
     */
    private boolean noScroll = false;
    private PagerLoopAdapter loopAdapter;

    public CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installs the relay even with no listener, so the loop correction works when callers
        // never set a listener.
        setOnPageChangeListener(null);
    }

    public CycleViewPager(Context context) {
        super(context);
        setOnPageChangeListener(null);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Every adapter passed in is wrapped, and the pager sees two more pages than the delegate
        // has.
        loopAdapter=new PagerLoopAdapter(adapter);
        super.setAdapter(loopAdapter);
        // Position 1 is the first real page, because position 0 holds the copy of the last one.
        setCurrentItem(1);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return (!noScroll) && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return (!noScroll) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // The caller's listener is wrapped and gets loop positions, not delegate indexes; an inner
        // position p is real page p-1.
        super.setOnPageChangeListener(new PageChangeRelay(listener));
    }

    private class PagerLoopAdapter extends PagerAdapter {
        private PagerAdapter delegate = null;
        public PagerLoopAdapter(PagerAdapter delegate) {
            this.delegate = delegate;
            this.delegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            // One padding page sits at each end. For example, 3 real pages give 5 loop positions,
            // 0 to 4.
            return delegate.getCount()+2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return delegate.isViewFromObject(view, o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With 3 real pages, position 0 maps to 2, position 4 maps to 0, and positions 1 to 3
            // map to 0 to 2.
            int finalposition=(position==0)?delegate.getCount()-1:
            (position==delegate.getCount()+1)?0:position-1;
            return delegate.instantiateItem(container, finalposition);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Uses the same mapping as instantiateItem, so the delegate destroys the index it
            // created.
            delegate.destroyItem(container, (position==0)?delegate.getCount()-1:
            (position==delegate.getCount()+1)?0:position-1, object);
        }
    }

    private class PageChangeRelay implements OnPageChangeListener {
        private OnPageChangeListener listener = null;
        /**
         * Last selected loop position, read once the scroll goes idle.
         */
        private int position;

        public PageChangeRelay(OnPageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }

            // With 5 loop positions, idling on 4 jumps to 1 and idling on 0 jumps to 3. The jump
            // is not animated, so the swap is not seen.
            if (state==SCROLL_STATE_IDLE) {
                if (position==loopAdapter.getCount()-1) {
                    setCurrentItem(1, false);
                } else if (position==0) {
                    setCurrentItem(loopAdapter.getCount()-2, false);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (listener != null) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            this.position = position;
            if (listener != null) {
                listener.onPageSelected(position);
            }
        }
    }
}
