/*
 * Pages through a list of ready-made ImageViews. Each page object is the view itself: it is added
 * to the container when instantiated and removed when destroyed.
 */
package com.gallanix.licai.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    private List<ImageView> images = new ArrayList<>();

    public ImagePagerAdapter(List<ImageView> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Page objects are the views themselves, so an identity check matches them.
        return view == o;
    }

    /**
     * 从ViewGroup中移除当前View
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 将当前view添加到ViewGroup中
     */
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(images.get(position));
        return images.get(position);
    }

    /**
     * Refills the list held here, which after the list constructor is the caller's own list. No
     * notifyDataSetChanged is called here.
     */
    public void replaceImages(List<ImageView> images) {
        this.images.clear();
        this.images.addAll(images);
    }

}
