/*
 * Shows a banner of images in a CycleViewPager, with one indicator dot per image and automatic
 * advance on a timer. setImages builds the dots and an adapter that reuses removed ImageViews and
 * passes each one to the caller's ImageCycleCallback for loading and clicks. startAutoScroll posts
 * autoScrollTask on a Handler after 3000 ms, the task moves the pager, and when the pager becomes
 * idle the page listener posts the next run. Touching the pager cancels the pending run and
 * lifting the finger restarts it. setNoScroll must be called before setImages to reach the pager.
 */
package com.gallanix.licai.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallanix.licai.R;
import com.gallanix.licai.adapter.CycleViewPager;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ImageCycleView extends LinearLayout {

	private Context context;
	private CycleViewPager viewPager = null;
	private ImageView dot= null;
	private ImageView[] dots = null;
	private ViewGroup dotContainer;
	private ImagePagerAdapter adapter;
	/**
	 * Pager position of the current page; the task treats positions 1..dots.length as real pages
	 * and wraps back to 1.
	 */
	private int currentPosition = 1;
	private float density;
	private boolean noScroll = false;

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	/**
	 * ImageCycleView
	 *
	 * @param context
	 * @param attrs
	 */
	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
		LayoutInflater mInflater  = LayoutInflater.from(context);
        mInflater.inflate(R.layout.view_banner_content, this);

        viewPager = (CycleViewPager) findViewById(R.id.pager_banner);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch action other than UP cancels the pending advance, so the banner does
                // not move under the finger.
                switch (event.getAction()){
                    case MotionEvent.ACTION_UP:
                        startAutoScroll();
                        break;
                    default:
                        stopAutoScroll();
                        break;
                        
                }
          
            	// Returning false leaves the event to the pager, so swipes still work.
            	return false;
            }
        });
        dotContainer = (ViewGroup)findViewById(R.id.viewGroup); 
	}

	/**
	 * Callback for loading banner images and handling clicks on them
	 */
	public static interface ImageCycleCallback {
		/**
		 * loadImage()
		 *
		 * @param url
		 * @param imageView
		 */
		public abstract void loadImage(String url, ImageView imageView);

		/**
		 * onImageClick(int position, View imageView)
		 *
		 * @param position
		 * @param view
		 */
		public abstract void onImageClick(int position, View view);
	}

	/**
	 * Builds the indicator dots and sets the pager adapter
	 *
	 * @param imageUrlList
	 * @param listener
	 */
	public void setImages(ArrayList<String> imageUrlList,
			ImageCycleCallback listener) { 
		// Old dots are removed first; with an empty list nothing else happens, so the previous
		// dots array and adapter stay.
		dotContainer.removeAllViews();
		int dotCount = imageUrlList.size();
			if (dotCount>0){
			    dots = new ImageView[dotCount];
				for (int i = 0; i < dotCount; i++) {  
				    dot = new ImageView(context);
				    // Converts dp to pixels with rounding; at density 3 the dot is (int)21.5 = 21
				    // px and the margin (int)5.0 = 5 px.
				    int dotSize = (int)(7*density+0.5f);
					int dotMargin = (int)(1.5*density+0.5);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize,dotSize);
		 			params.setMargins(dotMargin, 0, dotMargin, 0);
		 			dot.setLayoutParams(params);
		 			dots[i] = dot;
					if(i==0)dots[i].setBackgroundResource(R.drawable.banner_diandian);
		 			else
		 			dots[i].setBackgroundResource(R.drawable.banner_diandian_whiter);
		 			dotContainer.addView(dots[i]);   
		 			}
	             
			adapter = new ImagePagerAdapter(context, imageUrlList, listener);
			viewPager.setNoScroll(noScroll);
			viewPager.setAdapter(adapter); 
		}
	}

	/**
	 * startCycle()
	 */
	public void startCycle() {
		startAutoScroll();
	}

	/**
	 * stopCycle()
	 */
	public void stopCycle() {
		stopAutoScroll();
	}

	private Handler handler = new Handler();

	/**
	 * startAutoScroll
	 */
	private void startAutoScroll() {
		// Cancelling first keeps at most one pending run, however often this is called.
		stopAutoScroll();
		handler.postDelayed(autoScrollTask, 3000);
	}
	
	/**
	 * stopAutoScroll()
	 */
	private void stopAutoScroll() {
		handler.removeCallbacks(autoScrollTask);
	}

	private Runnable autoScrollTask = new Runnable() {
		public void run() {
			// dots stays null until setImages receives a non-empty list, so before that the task
			// does nothing.
			if(dots != null){
				currentPosition++;
				// e.g. with 3 dots the position goes 2, 3, then 4 wraps to 1.
				if(currentPosition==dots.length+1) currentPosition=1;
				viewPager.setCurrentItem(currentPosition);
			}
		}
	};
	/**
	 * PageChangeListener
	 */
	private final class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
			// The task does not post itself again; this restart after each settled scroll, manual
			// swipes included, keeps the cycle going.
			if (state == ViewPager.SCROLL_STATE_IDLE){
				startAutoScroll();	
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageSelected(int pos) {
			 
			// Positions 0 and dots.length+1 are skipped so no dot index goes out of range;
			// otherwise pos maps to dot pos-1, e.g. pos 2 with 3 dots highlights dot 1 and clears
			// dots 0 and 2.
			if (pos == 0 || pos == dots.length+1)return;
			
			currentPosition = pos;
			
			int newPosition = pos-1;
			dots[newPosition].setBackgroundResource(R.drawable.banner_diandian);
			for (int i = 0; i < dots.length; i++) {
				if (newPosition != i) {
					dots[i].setBackgroundResource(R.drawable.banner_diandian_whiter);
				}
			}
		}
	}

	/**
	 * ImagePagerAdapter
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<String> imageUrls = new ArrayList<String>();
		private Context context;
		private ImageCycleCallback listener;
		private ArrayList<ImageView> recycledViews;

		/**
		 * ImagePagerAdapter
		 *
		 * @param context
		 * @param imageUrlList
		 * @param listener
		 */
		public ImagePagerAdapter(Context context,
				ArrayList<String> imageUrlList, ImageCycleCallback listener) {
			this.context = context;
			this.imageUrls = imageUrlList;
			this.listener = listener;
			this.recycledViews = new ArrayList<ImageView>();
		}
		/**
		 * getCount()
		 * 
		 */
		@Override
		public int getCount() {
			return (imageUrls == null ? 0 : imageUrls.size());
		}

		/**
		 * isViewFromObject(View view, Object object)
		 *
		 * @param view
		 * @param object
		 * @return
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * instantiateItem(ViewGroup container, final int position)
		 *
		 * @param container
		 * @param position
		 * @return
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			String imageUrl = imageUrls.get(position);
			ImageView imageView;
			// Reuses an ImageView released by destroyItem if there is one, otherwise creates one
			// that stretches its image with FIT_XY.
			if (recycledViews.isEmpty()) {
				imageView = new ImageView(context);
				imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				imageView = recycledViews.remove(0);
			}
			// The listener is set again on every bind because a reused view may have served
			// another position.
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onImageClick(position, v);
				}
			});
			container.addView(imageView);
			// The callback does the loading once the view is attached; the adapter itself fetches
			// no images.
			listener.loadImage(imageUrl, imageView);
			return imageView;
		}

		/**
		 * destroyItem(ViewGroup container, int position, Object object)
		 *
		 * @param container
		 * @param position
		 * @param object
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView view = (ImageView) object;
			container.removeView(view);
			// Kept so instantiateItem can reuse it.
			recycledViews.add(view);
		}

	}

	/**
	 * Constructor
	 *
	 * @param context
	 */
	public ImageCycleView(Context context) {
		// Passes null attributes, so both constructors share the same inflation and setup.
		this(context, null);
	}
}
