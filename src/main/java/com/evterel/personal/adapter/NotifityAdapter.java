/*
 * Binds notices to rows showing the message, the formatted time and an unread dot. The list passed
 * to setLists is kept as the same object, not copied, and each call redraws every row. Row taps go
 * to the OnItemClick callback with the notice and its current adapter position.
 */
package com.evterel.personal.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.component.entity.Notifity;
import com.evterel.component.utils.TimeUtil;
import com.evterel.personal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Notices; the dot shows while a notice is unread (state != 1).
 */
public class NotifityAdapter extends RecyclerView.Adapter<NotifityAdapter.ViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until setLists is called.
     */
    private List<Notifity> lists = new ArrayList<>();
    private OnItemClick onItemClick;

    public interface OnItemClick {
        void onItemClick(Notifity notifity, int position);
    }

    public void setLists(List<Notifity> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notifity_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Notifity notifity = lists.get(position);
        holder.content.setText(notifity.message);
        holder.time.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm", notifity.time));
        // state 1 hides the dot; any other value, including 0, shows it.
        holder.dot.setVisibility(notifity.state == 1 ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // Taps made before setOnItemClick is called do nothing.
            if (onItemClick != null) {
                // Reads the position at tap time, so a row that moved after binding still reports
                // where it is now.
                onItemClick.onItemClick(notifity, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView content;
        TextView time;
        View dot;

        public ViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            time = itemView.findViewById(R.id.time);
            dot = itemView.findViewById(R.id.dot);
        }
    }
}
