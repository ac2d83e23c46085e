/*
 * Binds products into grid cells and toggles each product's collected state from its star icon. A
 * tap on a cell goes through the ViewHolder to the listener given to setOnItemClickListener. A tap
 * on the star posts "product/collect" or "product/uncollect", depending on the row's isCollect
 * string. The adapter is also the callback for those posts: the signed tag it sends encodes the
 * row and the direction, and OnSuccessData flips the flag and rebinds that row. The list is held
 * by reference, so changes the caller makes to it appear after a notify call.
 */
package com.renrenia.rain.shop;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrenia.rain.R;
import com.renrenia.rain.bean.ShopBean;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DisplayUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.ErrorUtils;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> implements APICallback.OnResposeListener{
    private boolean isCollect[] = new boolean[7];
    private List<ShopBean> list = new ArrayList<>();
    private Context mContext;
    /**
     * Keeps the caller's list object rather than a copy; GoodsListFragment clears and appends to
     * that same object.
     */
    public GridAdapter(Context mContxet, List<ShopBean> list) {
        mContext = mContxet;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the cell's root gets no layout params from the RecyclerView
        // at inflation.
        View view = View.inflate(mContext, R.layout.item_grid, null);
        // The listener is captured when the holder is created. A holder created before
        // setOnItemClickListener keeps a null listener and ignores cell taps.
        ViewHolder vh = new ViewHolder(view,mItemClickListener);
        return vh;
    }

    private OnItemClickListener mItemClickListener;
    //define interface
    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv_content.setText(list.get(position).title);
        holder.tv_price.setText(list.get(position).price);
        // The image height is half the screen width minus the pixel value DisplayUtil.dip2px gives
        // for 32. The width is the full cell.
        holder.iv_pic.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.getWidth(mContext) / 2 - DisplayUtil.dip2px(mContext, 32)));
        // Only the first image is shown. A product with an empty imageList gets an empty Uri
        // instead of keeping whatever the recycled cell showed.
        if (list.get(position).imageList.size() > 0)
            holder.iv_pic.setImageURI(Uri.parse(list.get(position).imageList.get(0).image));
        else
            holder.iv_pic.setImageURI(Uri.parse(""));
        // Only "1" shows the red icon; any other value shows the plain star.
        if (list.get(position).isCollect.equals("1"))
            holder.iv_collect.setImageResource(R.mipmap.item_red_collect);
        else
            holder.iv_collect.setImageResource(R.mipmap.star);
        // The position is stored on the view and read back at click time, which gives the row
        // index used in the request tag.
        holder.iv_collect.setTag(position);
        holder.iv_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (Integer) view.getTag();
                // Only "0" sends a collect request; any other value, including "1", sends an
                // uncollect request.
                if (list.get(pos).isCollect.equals("0"))
                    collectRequest(list.get(pos).id, pos);
                else
                    cancelRequest(list.get(pos).id, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView iv_collect;
        public TextView tv_content, tv_price;
        public SimpleDraweeView iv_pic;
        private OnItemClickListener mListener;

        public ViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.mListener = listener;
            iv_collect = (ImageView) itemView.findViewById(R.id.iv_collect);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            iv_pic = (SimpleDraweeView) itemView.findViewById(R.id.iv_pic);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getPosition gives the holder's current adapter position, which the fragment uses
                // to index its list.
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    private String imagetest[] = new String[]{"http://res.mall.10010.cn/mall/res/uploader/temp/20141010001548-1619840224_800_800.jpg", "http://www.gxjbsj.com/uploads/allimg/140915/10135I960-0.jpg", "http://img5.pcpop.com/ProductImages/0x0/7/7382/007382252.jpg"};

    private void collectRequest(String pid, int pos) {
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
        param.put("productId", pid);
        param = EncryptionMap.getInstance().encryptMaps(param, "product/collect");
        // No response bean is parsed. The callback tag is the row plus one, negative for uncollect,
        // so each reply updates the row of its own request.
        APIClient.getInstance().getAPIService(null).PostAPI("product/collect", param, new APICallback(this, pos + 1));
    }

    private void cancelRequest(String pid, int pos) {
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
        param.put("productId", pid);
        param = EncryptionMap.getInstance().encryptMaps(param, "product/uncollect");
        // The negative tag -(pos + 1) is never zero, so uncollecting row 0 (tag -1) stays distinct
        // from collecting it (tag +1).
        APIClient.getInstance().getAPIService(null).PostAPI("product/uncollect", param, new APICallback(this, -(pos + 1)));
    }

    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        // The model flag is updated and the row rebound, so whichever view shows the row now gets
        // the new icon.
        if (tag > 0) {
            // Example: collecting row 0 sent tag 1, so list.get(0) becomes "1". Uncollecting row 4
            // sent tag -5, so list.get(4) becomes "0".
            list.get(tag - 1).isCollect = "1";
        } else {
            list.get(-tag - 1).isCollect = "0";
        }
        notifyItemChanged(Math.abs(tag) - 1);
    }

    @Override
    public void OnFailureData(String error, Integer tag) {
        // A failure only shows a toast; isCollect and the icon keep their previous state.
        if (!TextUtils.isEmpty(error)) {
            ToastUtil.showToast(mContext, "网络错误", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void OnErrorData(String code, Integer tag) {
        // A server error code also leaves the row unchanged and only reports the message.
        ErrorUtils.showErrorMsg(mContext, code);
    }
}
