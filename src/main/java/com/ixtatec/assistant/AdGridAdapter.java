package com.ixtatec.assistant;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.boxx.pz.help.k9.R;
import com.ixtatec.assistant.sdk.biz.ad.AdManager;
import com.ixtatec.assistant.sdk.biz.other.WebViewActivity;

import java.util.List;

/**
 * 广告格子与跑马灯。A light moves from cell to cell (each item names the next cell) with message 0
 * every interval ms; after randomOffset ms it stops, and the cell it stops on is selectedPosition.
 */
public class AdGridAdapter extends RecyclerView.Adapter<AdGridAdapter.AdViewHolder> {
    private List<AdItem> items;
    private Context context;
    private RecyclerView recyclerView;
    private int interval;
    private int adPosition;
    /**
     * How long the light runs, in ms. Read again by each refresh().
     */
    public int randomOffset;
    /**
     * The cell the light stopped on, -1 while it runs.
     */
    public int selectedPosition = -1;
    /**
     * The cell lit now.
     */
    private int lightPosition = 0;
    private int remaining;
    /**
     * Set by the news and video lists: a tap on a cell opens and reports that cell's ad.
     */
    public boolean cellClickable;

    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                light(items.get(lightPosition).position);
                remaining -= interval;
                if (remaining > 0) {
                    handler.sendEmptyMessageDelayed(0, interval);
                } else {
                    selectedPosition = lightPosition;
                }
            }
            return true;
        }
    });

    public AdGridAdapter(List<AdItem> items, Context context, int randomOffset, RecyclerView recyclerView, int interval, int adPosition) {
        this.items = items;
        this.context = context;
        this.randomOffset = randomOffset;
        this.recyclerView = recyclerView;
        this.interval = interval;
        this.adPosition = adPosition;
        refresh();
    }

    /**
     * Runs the light again from the cell lit now, for randomOffset ms.
     */
    public void refresh() {
        handler.removeMessages(0);
        selectedPosition = -1;
        remaining = randomOffset;
        handler.sendEmptyMessageDelayed(0, interval);
    }

    /**
     * Opens the selected ad and reports the click; nothing while no cell is selected.
     */
    public void receive(View view) {
        if (selectedPosition == -1) {
            return;
        }
        open(items.get(selectedPosition).data);
    }

    private void open(AdLoader.AdData data) {
        WebViewActivity.start(context, data.getClickUrl(), data.getTitle());
        AdManager.getInstance().report(adPosition, data.getClickUrl(), AdManager.CLICKED);
    }

    private void light(int position) {
        int old = lightPosition;
        lightPosition = position;
        paint(old);
        paint(position);
    }

    /**
     * Colours a cell on screen at once; cells not laid out yet take their colour when bound.
     */
    private void paint(int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.itemView.setBackgroundColor(position == lightPosition ? context.getResources().getColor(R.color.db) : Color.TRANSPARENT);
        }
    }

    @Override
    public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AdViewHolder holder, int position) {
        final AdItem item = items.get(position);
        if (cellClickable) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(item.data);
                }
            });
        }
        if (item.type == 2) {
            holder.icon.setImageResource(R.drawable.g_);
            holder.title.setText("");
        } else {
            ImageLoader.load(context, item.data.getIcon(), holder.icon);
            holder.title.setText(item.data.getTitle());
        }
        holder.itemView.setBackgroundColor(position == lightPosition ? context.getResources().getColor(R.color.db) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        AdViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.iv_ad_icon);
            title = (TextView) v.findViewById(R.id.tv_ad_title);
        }
    }
}
