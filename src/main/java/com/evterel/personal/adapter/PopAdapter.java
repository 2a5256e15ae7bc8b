/*
 * Binds a list of enterprise codes to swipeable rows. setData keeps the caller's list and the
 * current code as given and redraws every row, coloring the match blue and the rest dark gray.
 * Tapping the text reports a selection. Tapping the delete action first closes the open swipe row,
 * then reports the code and its position, leaving removal from the list to the callback.
 */
package com.evterel.personal.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.component.widget.SwipeLayoutManager;
import com.evterel.personal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved enterprise codes, each row swipes open a delete action; the current code is highlighted.
 */
public class PopAdapter extends RecyclerView.Adapter<PopAdapter.ViewHolder> {

    private List<String> list = new ArrayList<>();
    /**
     * Compared with equals, so a null value highlights no row, while every list entry must be
     * non-null.
     */
    private String current;
    private OnItemClick onItemClick;

    public interface OnItemClick {
        void onItemClick(String qiye);

        void onDataDelete(String qiye, int position);
    }

    public void setData(List<String> list, String current) {
        this.list = list;
        this.current = current;
        notifyDataSetChanged();
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pop_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String qiye = list.get(position);
        holder.text.setText(qiye);
        holder.text.setTextColor(ContextCompat.getColor(holder.text.getContext(),
                qiye.equals(current) ? R.color.blue : R.color.dark_gray));
        holder.text.setOnClickListener(v -> {
            if (onItemClick != null) {
                onItemClick.onItemClick(qiye);
            }
        });
        holder.delete.setOnClickListener(v -> {
            // Closes whichever row the SwipeLayoutManager holds open, before the callback can
            // change the list.
            SwipeLayoutManager.getInstance().closeOpenInstance();
            if (onItemClick != null) {
                // The position is read at tap time, so it reflects any earlier removals.
                onItemClick.onDataDelete(qiye, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        TextView delete;

        public ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.qiye_text);
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
