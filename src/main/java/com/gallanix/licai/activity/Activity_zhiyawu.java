/*
 * Shows the loan material for a financing item: an image carousel built from a JSON list of
 * picture paths and an HTML description rendered in a WebView, both taken from the intent extras
 * "pics" and "picsDescription". readIntent must run before initViews, because the carousel's
 * visibility and scrolling are decided from imageUrls, which readIntent fills. Without a network
 * connection an error view replaces the content, and onReload, from Refreshable, sets the images
 * again and retries the WebView.
 */
package com.gallanix.licai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallanix.licai.R;
import com.gallanix.licai.basemodule.BaseActivity;
import com.gallanix.licai.listener.Refreshable;
import com.gallanix.licai.entry.Pics;
import com.gallanix.licai.util.ImageLoader;
import com.gallanix.licai.util.NetworkUtils;
import com.gallanix.licai.util.StringUtils;
import com.gallanix.licai.util.UserPreferences;
import com.gallanix.licai.view.CustomTitle;
import com.gallanix.licai.view.ImageCycleView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 借款材料 */
public class Activity_zhiyawu extends BaseActivity implements View.OnClickListener, Refreshable {
    private WebView webView;
    private CustomTitle titleBar;
    private ImageCycleView imageCycleView;
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Carousel callbacks: each image is loaded through ImageLoader with a placeholder, and a tap
     * opens Activity_Enlargea with the full URL at that position.
     */
    private ImageCycleView.ImageCycleCallback imageListener = new ImageCycleView.ImageCycleCallback() {
        @Override
        public void loadImage(String url, ImageView imageView) {
            ImageLoader.loadPlaceholder(Activity_zhiyawu.this, url, imageView);
        }

        @Override
        public void onImageClick(int position, View imageView) {
            Intent intent = new Intent(Activity_zhiyawu.this, Activity_Enlargea.class);
            intent.putExtra("image", imageUrls.get(position));
            startActivity(intent);
        }
    };
    private String picsJson;
    private String picsDescription;
    private String baseUrl;
    private ScrollView scrollView;
    private View netErrorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhiyawu);
        readIntent();
        initViews();
        initTitleBar();
        initWebView();
    }

    /** 读取intent携带的参数 */
    private void readIntent() {
        Intent intent = getIntent();
        picsDescription = intent.getStringExtra("picsDescription");
        picsJson = intent.getStringExtra("pics");
        resolveBaseUrl();
    }

    /** 图片信息访问的基地址 */
    private void resolveBaseUrl() {
        // A stored picture domain from UserPreferences wins; otherwise a fixed default is used
        // only when the network is available, so offline with no stored domain leaves baseUrl null
        // and imageUrls empty.
        if (TextUtils.isEmpty(UserPreferences.getInstance().getPicDomain())) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                baseUrl = "http://pics.example/resource/";
                parsePics();
            }
        } else {
            baseUrl = UserPreferences.getInstance().getPicDomain();
            parsePics();
        }
    }

    /** 将返回的图片数据json串解析到list中 */
    private void parsePics() {
        if (!TextUtils.isEmpty(picsJson) && !picsJson.equals("[]")) {
            List<Pics> imagPaths = JSON.parseArray(picsJson, Pics.class);
            for (int i = 0; i < imagPaths.size(); i++) {
                //把图片的路径拼成完整的地址
                imageUrls.add(baseUrl + File.separator + imagPaths.get(i).getPath());
            }
        }
    }

    /** 初始化视图 */
    private void initViews() {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Carousel height follows screen width at a 1.8 ratio, e.g. a 1080-pixel-wide screen gives
        // 600.
        int imageHeight = (int)(windowManager.getDefaultDisplay().getWidth() / 1.8);
        netErrorView = findViewById(R.id.net_error);
        scrollView = (ScrollView)findViewById(R.id.scrollview);
        webView = (WebView) findViewById(R.id.zhiyawu_webview);
        imageCycleView = (ImageCycleView) findViewById(R.id.zhiyawu_tupian);
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);

        View viewDivider = findViewById(R.id.view_divider);
        ViewGroup.LayoutParams layoutParams = imageCycleView.getLayoutParams();
        layoutParams.height = imageHeight;
        imageCycleView.setLayoutParams(layoutParams);
        titleBar = (CustomTitle) findViewById(R.id.zhiyawu_custom_title);

        // With no pictures the section title, divider and carousel are all hidden.
        if (imageUrls == null || imageUrls.size() <= 0) {
            tvTitle.setVisibility(View.GONE);
            viewDivider.setVisibility(View.GONE);
            imageCycleView.setVisibility(View.GONE);
        }
        // Zero or one image disables swiping and stops auto-cycling; two or more start cycling.
        if (imageUrls.size() <= 1) {
            imageCycleView.setNoScroll(true);
            imageCycleView.stopCycle();
        } else {
            imageCycleView.startCycle();
        }
        imageCycleView.setImages(imageUrls, imageListener);
        imageCycleView.setOnClickListener(this);
    }
    /** 初始化标题 */
    private void initTitleBar() {
        titleBar.setTitle("借款材料");
        titleBar.setLeftLinearLayout(new CustomTitle.OnLeftClickListener() {
            @Override
            public void onItemClick(View v) {
                finish();
            }
        });
        titleBar.setLeftTextAndImage(null, R.drawable.back_common, null);
    }

    /** 初始化WebView */
    private void initWebView() {
        webView.getSettings().setBlockNetworkImage(false);
        String myUserAgent = webView.getSettings().getUserAgentString();// 获取原来的User-Agent
        webView.getSettings().setUserAgentString(myUserAgent);
        webView.getSettings().setJavaScriptEnabled(true);// 开启H5(APP跟H5交互)
        webView.setWebChromeClient(new WebChromeClient());
        //判断是否存在网络
        if (!NetworkUtils.isNetworkAvailable(this)) {
            StringUtils.showToastRes(R.string.network_error);
            showErrorView(scrollView, netErrorView);
            setReloadListener(this);
        } else {
            // The description is rendered as HTML data with a null base URL, so it is shown only
            // when the network check passes.
            webView.loadDataWithBaseURL(null, picsDescription, "text/html", "utf-8", null);
            showContentView();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();

    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        // Each resume scrolls the page back to the top.
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }


    @Override
    public void onReload() {
        // imageUrls is not rebuilt here; it keeps whatever readIntent produced in onCreate.
        imageCycleView.setImages(imageUrls, imageListener);
        initWebView();
    }
}
