/*
 * Shows financing products in a list and opens ProjectDetailActivity for the one tapped. The
 * adapter starts empty in onCreateView, and loadProducts refills it each time onVisible fires, so
 * returning to the tab reloads the list. The request carries position=APP_LIST and is tagged with
 * this fragment. A reply with code 0 replaces the adapter data; any other code, or a parse
 * failure, leaves the current rows in place.
 */
package com.gallanix.licai.deposit;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gallanix.licai.R;
import com.gallanix.licai.activity.ProjectDetailActivity;
import com.gallanix.licai.adapter.FinancingAdapter;
import com.gallanix.licai.basemodule.BaseFragment;
import com.gallanix.licai.basemodule.GzipResponseCallback;
import com.gallanix.licai.basemodule.NetworkClient;
import com.gallanix.licai.constants.ApiEndpoints;
import com.gallanix.licai.entry.FinancingModelItem;
import com.gallanix.licai.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 理财页：产品列表，点击进入产品详情
 */
public class ManageMoneyFragment extends BaseFragment {
    private FinancingAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root view is the RecyclerView itself, hence the cast.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_manage_money, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FinancingAdapter(new ArrayList<FinancingModelItem>());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                Intent intent = new Intent(getActivity(), ProjectDetailActivity.class);
                // Only the product id is passed, under the key manager_money_item, because the
                // item class is neither Serializable nor Parcelable.
                intent.putExtra("manager_money_item", adapter.getData().get(i).getId());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        loadProducts();
    }

    private void loadProducts() {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("position", "APP_LIST");
        NetworkClient.getInstance().postParamsWithTag(this, ApiEndpoints.sPathFinancingHome, params, new GzipResponseCallback() {
            @Override
            public void handleResponse(String response, int id) {
                // The base callback runs before this code parses the body.
                super.handleResponse(response, id);
                try {
                    JSONObject json = JSON.parseObject(response);
                    if (json.getIntValue("code") == 0) {
                        // data holds a JSON array of products, parsed straight into
                        // FinancingModelItem.
                        List<FinancingModelItem> items = JSON.parseArray(json.getString("data"), FinancingModelItem.class);
                        for (FinancingModelItem item : items) {
                            // The server sends no item type, so each row gets 1 for a new-investor
                            // product and 2 otherwise; the multi-item adapter reads this value
                            // through getItemType.
                            item.setItemType(item.isNewInvestor() ? 1 : 2);
                        }
                        // setNewData replaces the whole list rather than appending to it.
                        adapter.setNewData(items);
                    }
                } catch (Exception e) {
                    // Any parse error is only logged, and the list keeps its previous rows.
                    Logger.error(e);
                }
            }
        });
    }
}
