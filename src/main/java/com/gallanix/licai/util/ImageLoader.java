/*
 * Wraps Glide requests that load an image URL into an ImageView, with placeholder and error
 * drawables and full disk caching. Three methods hand the view straight to Glide, each with
 * different scaling. One sets the view's height from the screen width before loading. Two receive
 * the bitmap in a SimpleTarget callback and set the view's size and image themselves.
 */
package com.gallanix.licai.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gallanix.licai.R;

/**
 * 图片加载工具类
 */
public class ImageLoader {
    // 占位图
    public static void loadPlaceholder(Context context, String url, ImageView imageView) {
        // DiskCacheStrategy.ALL keeps both the downloaded source and the transformed result, so a
        // repeat load of the same URL and size can skip the network.
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.banner_zhengzaijiazai)
                .error(R.drawable.banner_jiazaishibai)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    // 以同一资源作为加载中和加载失败时的图片
    public static void loadSized(Context context, String url, ImageView imageView, int placeholderResId) {
        Glide.with(context)
                .load(url)
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .fitCenter()
               .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    // 以Bitmap加载，同一资源作为加载中和加载失败时的图片
    public static void loadCropped(String url, ImageView imageView, int placeholderResId) {
        // The request is bound to the view's own context. asBitmap decodes only a still bitmap,
        // and centerCrop fills the view and trims whatever overflows.
        Glide.with(imageView.getContext())
                .load(url)
                .asBitmap()
                .centerCrop()
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    // 按屏幕宽度比例设置高度
    public static void loadAspectRatio(Context context, String url, ImageView imageView, int widthRatio) {
        // 设置目标视图的布局高度
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // A view with no layout params is still loaded, just without the height change.
        if (layoutParams != null) {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Height is the screen width divided by widthRatio, so a 1080 px screen with
            // widthRatio 3 gives 360 px. With widthRatio 0 the division is infinite and the int
            // cast yields Integer.MAX_VALUE.
            layoutParams.height = (int) (screenWidth * (1.0 / widthRatio));
            imageView.setLayoutParams(layoutParams);
        }
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.banner_zhengzaijiazai)  // 默认占位图
                .error(R.drawable.banner_jiazaishibai)  // 加载失败时显示的图片
               .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    // 图片加载完成后按屏幕宽度比例设置高度
    public static void loadScaledHeight(Context context, String url, ImageView imageView, double widthRatio) {
        // The bitmap goes to a SimpleTarget rather than to the view, so the view gets its image
        // only in the callback below, after its height is set.
        Glide.with(context)
                .load(url)
                .asBitmap()
                .placeholder(R.drawable.banner_zhengzaijiazai)  // 默认占位图
                .error(R.drawable.banner_jiazaishibai)  // 加载失败时显示的图片
              .dontAnimate()
               .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        if (layoutParams != null) {
                            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;  // 获取屏幕宽度
                            // widthRatio is a double here, so 1.5 on a 1080 px screen gives a
                            // height of 720 px; the width is left as laid out.
                            layoutParams.height = (int) (screenWidth * (1.0 / widthRatio));  // 设置目标视图的高度
                            imageView.setLayoutParams(layoutParams);
                            // The bitmap is set only inside the params check, so a view without
                            // layout params gets no image from this load.
                            imageView.setImageBitmap(resource);  // 设置加载完成的图片
                        }
                    }
                });
    }

    // 按指定宽度等比缩放（获取图片后根据原始尺寸计算高度）
    public static void loadScaledWidth(Context context, String url, ImageView imageView, double targetWidth) {
        // Unlike loadScaledHeight, the view's size follows the bitmap's own proportions instead of
        // the screen width.
        Glide.with(context)
                .load(url)
                .asBitmap()
                .placeholder(R.drawable.banner_zhengzaijiazai)  // 默认占位图
                .error(R.drawable.banner_jiazaishibai)  // 加载失败时显示的图片
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        if (layoutParams != null) {
                            double imageWidth = bitmap.getWidth();
                            double imageHeight = bitmap.getHeight();
                            // targetWidth is in pixels; a 400x200 bitmap with targetWidth 300
                            // gives a 300x150 px view.
                            double aspectRatio = imageHeight / imageWidth;  // 计算高宽比
                            double desiredHeight = targetWidth * aspectRatio;  // 按指定宽度计算对应高度

                            // Both casts drop the fraction: a 333x500 bitmap with targetWidth 300
                            // gives a height of 450.45, which becomes 450.
                            layoutParams.width = (int) targetWidth;  // 宽度设为指定值
                            layoutParams.height = (int) desiredHeight;
                            imageView.setLayoutParams(layoutParams);

                            imageView.setImageBitmap(bitmap);  // 设置加载完成的图片
                        }
                    }
                });
    }
}
