/*
 * Shows a list of consult models in a RecyclerView, with one inflated row per item for its title,
 * number and time. onCreateViewHolder and onBindViewHolder hand off to createHolder and
 * bindHolder, and ConsultViewHolder keeps the row's views. A tap on a row goes to an optional
 * listener, along with the row's position at the moment of the tap.
 */
package com.gallanix.licai.fake;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallanix.licai.R;

import java.util.List;

public class FakeConsultAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference and may be null, which getItemCount treats as an empty list.
     */
    private List<FakeConsultModel> items;

    public FakeConsultAdapter(List<FakeConsultModel> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place holders are made here.
        bindHolder((ConsultViewHolder) holder, position);
    }


    public ConsultViewHolder createHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching to RecyclerView; a view attached here
        // would already have a parent when RecyclerView adds it.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.fake_recyclerview_item, parent, false);
        return new ConsultViewHolder(view);
    }

    public void bindHolder(final ConsultViewHolder holder, int position) {
        FakeConsultModel model = items.get(position);
        holder.titleText.setText(model.getTitle());
        holder.numberText.setText(model.getNumber());
        holder.timeText.setText(model.getTime());
        // A new click listener is set on every bind. Both the listener field and
        // getAdapterPosition are read at tap time, so a listener set after setAdapter still works
        // and a moved row reports its current index. That index can be NO_POSITION (-1) while a
        // row is being removed.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    public OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public class ConsultViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout container;
        public final TextView titleText;
        public final TextView numberText;
        public final TextView timeText;

        public ConsultViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.rl_content);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            numberText = (TextView) view.findViewById(R.id.tv_number);
        }
    }

}
