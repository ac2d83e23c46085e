/*
 * Feeds a RecyclerView with square thumbnails of the pictures in one Secondbean, one item per
 * picList entry. Each item is sized to width pixels on both sides. Tapping any thumbnail opens
 * SecondhandDetailActivity with the whole bean, not only the tapped picture.
 */
package com.renrenia.rain.serve;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.Secondbean;

public class RecylerAdapter extends RecyclerView.Adapter<RecylerAdapter.ViewHolder>
{
    Context mContext;

    private int width = 0;

    private int flag = 0;

    /**
     * Replaced by the constructor argument; its picList must be non-null because getItemCount
     * reads its size.
     */
    private Secondbean bean = new Secondbean();


    public RecylerAdapter(Context mContext, int width, int flag,Secondbean bean)
    {
        this.mContext = mContext;
        this.width = width;
        this.flag = flag;
        this.bean = bean;
    }


    @Override
    public int getItemCount()
    {
        return bean.picList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i)
    {
        // The cast needs the image in item_recycle to sit inside a LinearLayout; any other parent
        // layout throws ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.iv_pic.getLayoutParams();
        params.height = width;
        params.width = width;
        viewHolder.iv_pic.setLayoutParams(params);
        // An empty image string clears the view's image.
        if (!TextUtils.isEmpty(bean.picList.get(i).image))
            viewHolder.iv_pic.setImageURI(Uri.parse(bean.picList.get(i).image));
        else
            viewHolder.iv_pic.setImageURI(Uri.parse(""));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SecondhandDetailActivity.class);
                // The bean goes into the extra as a whole; ReleaseActivity reads the same type
                // back with getSerializableExtra.
                intent.putExtra("data",bean);
                ((BaseActivity)mContext).startActivity(intent);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // Inflated without a parent, so the root's layout params come from the RecyclerView when
        // the item is attached.
        View view  = View.inflate(mContext , R.layout.item_recycle, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView iv_pic;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_pic = (SimpleDraweeView) itemView.findViewById(R.id.iv_pic);
        }
    }
}
