/*
 * Binds a list of WareBean items to grid cells of a RecyclerView and pairs each item with a stock
 * count from a parallel Integer array by position. The owner passes the list, the stock array and
 * a sale state of 0, 1 or 2. Each of these can be replaced later through a setter that redraws all
 * rows. onBindViewHolder loads the picture with Glide, fills the text views, sets a progress bar
 * from the stock, and picks which overlay image shows from the stock and the state. Taps on a cell
 * go to an optional OnItemClickLitener.
 */
package com.galrelor.chengyuyipinguan.ExChange.buyadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.galrelor.chengyuyipinguan.ExChange.bean.WareBean;
import com.galrelor.chengyuyipinguan.MyApplication;
import com.galrelor.chengyuyipinguan.R;

import java.util.List;

public class BuyAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<WareBean> mWareList;
    private Activity mActivity;
    /**
     * Read as mStockList[position] for each bound row, so it needs at least as many entries as
     * mWareList.
     */
    private Integer[] mStockList;
    /**
     * Sale state read while binding: 0 shows the start overlay, 1 hides the overlay while stock
     * remains, and 2 shows the close overlay.
     */
    private int isStart;

    /**
     * mContext and inflater stay null here; both are filled from the parent on the first
     * onCreateViewHolder.
     */
    public BuyAdapter(Activity activity, List<WareBean> data, Integer[] stock, int isStart) {
        this.mActivity = activity;
        this.mWareList = data;
        this.mStockList = stock;
        this.isStart = isStart;
    }

    public void setStockData(Integer[] stock) {
        mStockList = stock;
        // notifyDataSetChanged rebinds every visible row, so the stock text and progress bars all
        // pick up the new array.
        notifyDataSetChanged();
    }

    public void seTimeLock(int isStart) {
        this.isStart = isStart;
        notifyDataSetChanged();
    }

    /**
     * 刷新界面
     *
     * @param mWareList
     */
    public void setWareData(List<WareBean> mWareList) {
        this.mWareList = mWareList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Taken from the parent on first use and kept for later binds, where Glide and the toast
        // use it.
        if (mContext == null) {
            mContext = parent.getContext();
        }

        if (inflater == null) {
            inflater = LayoutInflater.from(mContext);
        }

        // attachToRoot is false because RecyclerView adds the item view itself; parent is still
        // passed so the root's layout params are built.
        View view = inflater.inflate(R.layout.rv_item_shopping, parent, false);

        return new BuyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof BuyViewHolder) {
            if (mWareList != null && mWareList.size() > 0) {
                WareBean ware = mWareList.get(position);
                int stock = mStockList[position];
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.DATA);
                RequestBuilder<Drawable> myglideUrl = Glide.with(mContext).load(ware.getPicUrl()).apply(options);

                BuyViewHolder myholder = (BuyViewHolder) holder;
                myglideUrl.into(myholder.mPicView);
                myholder.mName.setText(ware.getTitle().toString());
                myholder.mPrice.setText("原价¥" + ware.getPrice().toString());
                // setFlags replaces the whole flag set, so anti-aliasing has to be set again
                // together with strike-through.
                myholder.mPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线 并加清晰
                // The first number comes from the shared MyApplication.allTimes and is the same on
                // every row; the second is this item's own count.
                myholder.mCount.setText("看视频免费领取（" + MyApplication.allTimes + "/" + ware.getCount() + "）");
                myholder.mStock.setText("库存剩余" + stock + "件");
                // The sold-out image shown here can still be changed by the isStart block below.
                // State 2 hides it and shows the close image; a running sale keeps it.
                if (stock == 0) {
                    myholder.stateRelay.setVisibility(View.VISIBLE);
                    myholder.startView.setVisibility(View.INVISIBLE);
                    myholder.closeView.setVisibility(View.INVISIBLE);
                    myholder.overView.setVisibility(View.VISIBLE);
                } else {
                    myholder.overView.setVisibility(View.INVISIBLE);
                    myholder.closeView.setVisibility(View.INVISIBLE);
                }
                ((BuyViewHolder) holder).mProgressbar.setMax(ware.getStock());
                ((BuyViewHolder) holder).mProgressbar.setProgress(stock);
                //0  1  2
                if (isStart == 0) {
                    // Not started: the overlay and the start image show, and with stock 0 the
                    // sold-out image set above stays visible as well.
                    myholder.stateRelay.setVisibility(View.VISIBLE);
                    myholder.startView.setVisibility(View.VISIBLE);
                } else if (isStart == 1 && stock > 0) {
                    // A running sale with stock left hides the overlay; with stock 0 this branch
                    // is skipped, so the overlay and sold-out image set above remain.
                    myholder.stateRelay.setVisibility(View.INVISIBLE);
                    myholder.startView.setVisibility(View.INVISIBLE);
                } else if (isStart == 2) {
                    // Ended: with stock 0 the sold-out image is first shown above and then swapped
                    // here for the close image.
                    myholder.stateRelay.setVisibility(View.VISIBLE);
                    myholder.startView.setVisibility(View.INVISIBLE);
                    myholder.overView.setVisibility(View.INVISIBLE);
                    myholder.closeView.setVisibility(View.VISIBLE);
                }


                // Checked at bind time, so rows bound before setOnItemClickLitener get no handler
                // until they are rebound.
                if (mOnItemClickLitener != null) {
                    myholder.clickLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is read at click time rather than captured at bind
                            // time, so it follows rows that have moved since binding.
                            int pos = holder.getLayoutPosition();
                            mOnItemClickLitener.onItemClick(holder.itemView, pos);

                        }
                    });
                }
                // An empty listener makes the overlay clickable, so taps landing on it are taken
                // by it and do nothing.
                myholder.stateRelay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

            } else {
                Toast.makeText(mContext, "请检查网络", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public int getItemCount() {
        return mWareList.size();
    }

    /**
     * Looks up every child view once per inflated cell, so binding only has to set values.
     */
    private class BuyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout clickLay;
        private ImageView mPicView;
        private TextView mName;
        private TextView mCount;
        private TextView mPrice;
        private TextView mStock;
        private RelativeLayout progbgRelay;
        private ProgressBar mProgressbar;
        private RelativeLayout stateRelay;
        private ImageView startView;
        private ImageView overView;
        private ImageView closeView;

        public BuyViewHolder(View itemView) {
            super(itemView);
            clickLay = itemView.findViewById(R.id.click_lay);
            mPicView = itemView.findViewById(R.id.img_icon);
            mName = itemView.findViewById(R.id.tv_name);
            mPrice = itemView.findViewById(R.id.tv_price);
            mCount = itemView.findViewById(R.id.tv_qty);
            mStock = itemView.findViewById(R.id.tv_kucun);
            progbgRelay = itemView.findViewById(R.id.rl_progbg);
            mProgressbar = itemView.findViewById(R.id.progress_bar_h);
            stateRelay = itemView.findViewById(R.id.rl_vi);
            startView = itemView.findViewById(R.id.img_start_type);
            overView = itemView.findViewById(R.id.img_over_type);
            closeView = itemView.findViewById(R.id.img_close_type);
        }
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    /**
     * px转换成dp
     *
     * @param context
     * @param px 像素值
     * @return
     */
    public static int px2dp(Context context, float px) {
        // Dividing by density and adding 0.5 before the int cast rounds to the nearest whole
        // number: 47 px at density 3.0 gives 15.67 + 0.5 = 16.17, which becomes 16.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }


}
