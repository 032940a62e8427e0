/*
 * Binds scratch-card image URLs to rows that show a Glide-loaded image and an integer amount, and
 * reports taps with the row position and that amount. The list is the caller's own instance held
 * by reference, so the caller must send notify calls after changing it.
 */
package com.galrelor.chengyuyipinguan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScratchRcvAdapter extends RecyclerView.Adapter<ScratchRcvAdapter.ScrViewHolder> {
    private Context context;
    private List<String> data;
    /**
     * Amount per card, keyed by URL rather than position so it survives rebinding and row removal.
     */
    private Map<String, Integer> moneys = new HashMap<>();
    private onItemClickListener listener;

    public ScratchRcvAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ScrViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_scratch_rcv_item, parent, false);
        return new ScrViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScrViewHolder holder,final int position) {
        // Drawn once per card, so a rebind shows the same amount.
        if (!moneys.containsKey(data.get(position))) {
            // Math.random() is in [0, 1), so the amount is 5 to 19. Example: 0.99 gives 19.85,
            // truncated to 19.
            moneys.put(data.get(position), (int) (5 + Math.random() * 15));
        }
        final int money = moneys.get(data.get(position));
        holder.tv_money.setText(money+"");
        Glide.with(context).load(data.get(position)).into(holder.iv_img);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is fixed at bind time; after a removal it stays stale until the row
                    // is rebound.
                    listener.onClick(position,money);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    public class ScrViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img;
        private TextView tv_money;

        public ScrViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
            tv_money = itemView.findViewById(R.id.tv_money);
        }
    }

    public interface onItemClickListener {
        void onClick(int pos, int money);
    }
}
