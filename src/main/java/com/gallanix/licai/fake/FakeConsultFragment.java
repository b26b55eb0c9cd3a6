/*
 * Builds the news tab: it inflates a title bar and a vertical RecyclerView, fills a list from
 * three fixed arrays and shows the list through FakeConsultAdapter. The title bar's left icon
 * opens the host activity's drawer. Tapping a row starts FakeConsultActivity with that row's model
 * and position.
 */
package com.gallanix.licai.fake;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallanix.licai.R;
import com.gallanix.licai.basemodule.BaseFragment;
import com.gallanix.licai.view.CustomTitle;

import java.util.ArrayList;
import java.util.List;

public class FakeConsultFragment extends BaseFragment {
    private View rootView;
    private CustomTitle titleBar;
    private RecyclerView recyclerView;
    /**
     * titles, dates and numbers are parallel arrays: entry i of each makes up one row.
     */
    private String [] titles = {
            "【星辰金服】银票理财迎利好，星辰金服再迎发展高峰",
            "【星辰金服】创新发展，构筑服务实体经济的堡垒",
            "【星辰金服】供应链金融理财，助力实体产业"
    };
    private String [] dates = {"11月13日","11月15日","11月16日"};
    private String [] numbers = {"4810","2110","2190"};
    /**
     * Kept across view recreations; showConsults clears it before refilling so rows are not
     * duplicated.
     */
    private List<FakeConsultModel> consultList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fake_fragment_consult, container, false);
        // initViews must run first, since initRecyclerView uses the recyclerView field it sets.
        initViews();
        initRecyclerView();
        return rootView;
    }

    private void initViews() {
        titleBar = (CustomTitle) rootView.findViewById(R.id.title);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        titleBar.setTitle("资讯");
        titleBar.setLeftImage(R.drawable.settings_more);
        // The cast needs the fragment to be hosted by FakeMainActivity, whose drawer is locked and
        // opens only through openDrawer.
        titleBar.setLeftLinearLayout(new CustomTitle.OnLeftClickListener() {
            @Override
            public void onItemClick(View v) {
                ((FakeMainActivity) getActivity()).openDrawer();
            }
        });
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        showConsults();
    }

    private void showConsults() {
        consultList.clear();
        // The loop is bounded by titles.length, so dates and numbers need at least as many
        // entries; three titles give three rows.
        for (int i = 0; i < titles.length; i++) {
            FakeConsultModel consult = new FakeConsultModel();
            consult.setTitle(titles[i]);
            consult.setNumber(numbers[i]);
            consult.setTime(dates[i]);
            consultList.add(consult);
        }

        FakeConsultAdapter adapter = new FakeConsultAdapter(consultList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Setting the listener after setAdapter works because the adapter reads it only when a row
        // is tapped.
        adapter.setOnItemClickListener(new FakeConsultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(),FakeConsultActivity.class);
                // The model can go in as an extra because FakeConsultModel is Serializable;
                // position indexes consultList, the same list the adapter shows.
                intent.putExtra("fake_consult_model",consultList.get(position));
                intent.putExtra("fake_position",position);
                startActivity(intent);
            }
        });
    }

}
