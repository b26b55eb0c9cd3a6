/*
 * Shows the onboarding pages as a ViewPager of four full-screen images built in code. onCreate
 * makes the status bar transparent, sets the layout, gives the pager an adapter with an empty
 * list, and loadPages then fills it. Only the last image reacts to a tap, which leaves this screen
 * for the gesture unlock screen when a gesture lock is set, and for MainActivity otherwise.
 */
package com.gallanix.licai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallanix.licai.AppController;
import com.gallanix.licai.R;
import com.gallanix.licai.adapter.ImagePagerAdapter;
import com.gallanix.licai.basemodule.BaseActivity;
import com.gallanix.licai.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/** 引导页的显示功能 */
public class Activity_Welcome extends BaseActivity {


    private ImagePagerAdapter adapter;
    /**
     * Array order is page order; the last entry is the page that gets the click handler.
     */
    private int[] imageResIds = new int[]{R.drawable.img_welcome_1,
            R.drawable.img_welcome_2,R.drawable.img_welcome_3,
            R.drawable.img_welcome_4
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarTransparent(this);
        //绑定布局文件
        setContentView(R.layout.activity_welcome);
        initViews();
        loadPages();
    }

    private void initViews() {
        //用于滑动的viewPager
        ViewPager viewPager = (ViewPager)findViewById(R.id.view_pager_welcome);
        // Starts empty so the pager is attached before loadPages supplies the real image views.
        adapter = new ImagePagerAdapter(new ArrayList<ImageView>());
        viewPager.setAdapter(adapter);
    }

    private void loadPages() {
        List<ImageView> imageViews = new ArrayList<>();
        for (int i = 0; i < this.imageResIds.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setImageResource(imageResIds[i]);
            imageViews.add(imageView);

            if (i == imageResIds.length - 1) { //最后一个图片展现的时候,添加点击事件启动主界面
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With a gesture lock, the gesture screen is started with
                        // EXTRA_GO_TO_MAIN_ACTIVITY set to true, and return keeps
                        // navigateAndFinish from also running.
                        if (AppController.getInstance().getUserStore().hasGestureLock()) {
                            startActivity(new Intent(Activity_Welcome.this, GestureLoginActivity.class)
                                    .putExtra(GestureLoginActivity.EXTRA_GO_TO_MAIN_ACTIVITY, true));
                            finish();
                            return;
                        }
                        navigateAndFinish(MainActivity.class);
                    }
                });
            }
        }
        // The adapter's list is replaced and notifyDataSetChanged is needed for the pager to show
        // the new pages.
        adapter.replaceImages(imageViews);
        adapter.notifyDataSetChanged();

    }
}
