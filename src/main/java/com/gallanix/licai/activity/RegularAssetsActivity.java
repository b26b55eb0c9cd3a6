/*
 * Shows the user's fixed-term assets as two swipeable pages, an investing list and a repayment
 * list, under a tab strip. onCreate binds the views first, because both the indicator setup and
 * the pager setup use the fields that initViews fills. The tab strip and the pager are matched by
 * index through the titles array and the fragments list: tab 0 maps to the InvestFragment page and
 * tab 1 to the BackMoneyFragment page. ViewPagerHelper keeps the strip's selection in step with
 * swipes, while a tab click moves the pager.
 */
package com.gallanix.licai.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.gallanix.licai.R;
import com.gallanix.licai.adapter.FragmentListAdapter;
import com.gallanix.licai.basemodule.BaseActivity;
import com.gallanix.licai.deposit.BackMoneyFragment;
import com.gallanix.licai.deposit.InvestFragment;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Title: RegularAssetsActivity
 * Description:定期资产Activity
 */

public class RegularAssetsActivity extends BaseActivity implements View.OnClickListener {

    // UI组件
    private ImageView backButton;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;

    // 数据
    private String[] titles = {"在投项目", "回款项目"};
    /**
     * Filled once by setupViewPager and then passed to the pager adapter.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regular_assets);
        initViews();
        setupIndicator();
        setupViewPager();
        setListeners();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        magicIndicator = (MagicIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void setupIndicator(){
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the two tabs across the full width instead of letting them scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count follows the titles array, so there are two tabs here; a null array
                // would give an empty strip.
                return titles == null ? 0 : titles.length ;
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int index) {
                SimplePagerTitleView pagerTitleView = new SimplePagerTitleView(context);
                pagerTitleView.setText(titles[index]);
                pagerTitleView.setTextSize(16);
                pagerTitleView.setNormalColor(Color.parseColor("#999999"));
                pagerTitleView.setSelectedColor(Color.parseColor("#333333"));
                pagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicking a tab only moves the pager; the strip's highlight then follows
                        // through the binding made at the end of setupIndicator.
                        viewPager.setCurrentItem(index);
                    }
                });
                return pagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // Wrap-content mode sizes the underline to the title text width rather than to the
                // whole tab cell.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setLineHeight(UIUtil.dip2px(context, 2.0));
                indicator.setColors(Color.parseColor("#FF662C"));
                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // Binding after setNavigator lets pager scrolls and page changes drive the strip's
        // selection and underline.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void setupViewPager() {
        InvestFragment investFragment = new InvestFragment();
        BackMoneyFragment backMoneyFragment = new BackMoneyFragment();

        // The size check keeps fragments from being added twice if this runs again; in that case
        // the instances created just above are left unused.
        if (fragments != null && fragments.size()<=0){
            fragments.add(investFragment);
            fragments.add(backMoneyFragment);
            // A limit equal to the page count (2) keeps both pages alive while the user swipes
            // between them.
            viewPager.setOffscreenPageLimit(fragments.size());
        }

        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(adapter);
    }
    private void setListeners() {
        backButton.setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
