/*
 * Shows one image full screen from the URL in the "image" intent extra, with zoom handled by
 * PhotoViewAttacher on the ImageView. A tap outside the photo closes the screen, and onDestroy
 * releases the attacher.
 */
package com.gallanix.licai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gallanix.licai.R;
import com.gallanix.licai.basemodule.BaseActivity;
import com.gallanix.licai.util.ImageLoader;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片全屏展示
 */
public class Activity_Enlargea extends BaseActivity {

    private String imageUrl;
    private ImageView imageView;

    //图片缩放控件
    private PhotoViewAttacher photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enlargea);
        initViews();
    }

    private void initViews() {
        imageUrl = getIntent().getStringExtra("image");
        imageView = (ImageView) findViewById(R.id.enlargea_image);
        ImageLoader.loadPlaceholder(this, imageUrl, imageView);
        setupPhotoView();
    }

    private void setupPhotoView() {
        photoView = new PhotoViewAttacher(imageView);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A tap on the photo itself is handled here with no action, so the screen stays open while
        // the user views or zooms the image.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {

            }
        });
        // PhotoView 1.2.4 reports a tap outside the photo to the view-tap listener.
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the attacher set up in setupPhotoView; it runs after super.onDestroy, once the
        // activity is finishing.
        photoView.cleanup();
    }

}
