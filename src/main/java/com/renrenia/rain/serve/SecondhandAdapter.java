/*
 * Binds second-hand posts to ListView rows: avatar and nickname, title, content, price, formatted
 * time and up to three pictures, with a tap opening SecondhandDetailActivity for that post. The
 * list is held by reference, so the owning activity changes rows by editing the same List and
 * calling notifyDataSetChanged. The width given to the constructor is the size of one picture slot
 * and becomes the height of the picture row. Views are recycled through convertView and looked up
 * with ViewHolder.get, so each bind sets, clears or hides every field to keep an earlier row's
 * content from showing.
 */
package com.renrenia.rain.serve;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.Secondbean;
import com.renrenia.rain.util.DataUtil;
import com.renrenia.rain.util.DisplayUtil;
import com.renrenia.rain.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SecondhandAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Pixel size of one picture slot, supplied by the caller.
     */
    private int width=0;
    /**
     * Replaced in the constructor by the caller's list, which is shared, not copied.
     */
    private List<Secondbean> list=new ArrayList<>();

    public SecondhandAdapter(Context mContext,int width, List<Secondbean> list) {
        this.mContext = mContext;
        this.width=width;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated only when there is no recycled view.
        if(view==null){
            view= View.inflate(mContext, R.layout.item_secondhand,null);
        }
        LinearLayout ll_pic=ViewHolder.get(view,R.id.ll_pic);
        SimpleDraweeView iv_pic1=ViewHolder.get(view,R.id.iv_pic1);
        SimpleDraweeView iv_pic2=ViewHolder.get(view,R.id.iv_pic2);
        SimpleDraweeView iv_pic3=ViewHolder.get(view,R.id.iv_pic3);
        SimpleDraweeView iv_head=ViewHolder.get(view,R.id.iv_head);
        TextView tv_price=ViewHolder.get(view,R.id.tv_price);
        TextView tv_name=ViewHolder.get(view,R.id.tv_name);
        TextView tv_time=ViewHolder.get(view,R.id.tv_time);
        TextView tv_title=ViewHolder.get(view,R.id.tv_title);
        TextView tv_content=ViewHolder.get(view,R.id.tv_content);

        Secondbean data=list.get(position);
        // Without a user, the avatar and name are cleared so a recycled row does not keep an
        // earlier poster.
        if(data.user!=null){
            Uri uri=Uri.parse(data.user.headPic);
            iv_head.setImageURI(uri);
            tv_name.setText(data.user.nickname);
        }else{
            iv_head.setImageURI(Uri.parse(""));
            tv_name.setText("");
        }

        tv_title.setText(data.title);
        tv_content.setText(data.content);
        tv_price.setText(data.price);
        // An empty createDate clears the time; otherwise DataUtil.TimeStamp2time formats it.
        if(!TextUtils.isEmpty(data.createDate)){
            tv_time.setText(DataUtil.TimeStamp2time(data.createDate));
        }else{
            tv_time.setText("");
        }

        // The cast needs ll_pic to sit in a RelativeLayout; the row spans the full screen width
        // and is one slot tall.
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)ll_pic.getLayoutParams();
        params.width=DisplayUtil.getWidth(mContext);
        params.height=width;
        ll_pic.setLayoutParams(params);

        // One to three pictures fill the slots left to right. Unused slots are INVISIBLE rather
        // than GONE, so they keep their space and the shown pictures keep their size. The default
        // case covers 0 and more than 3 pictures, and clears the first slot.
        switch (data.picList.size()){
            case 1:
                iv_pic2.setVisibility(View.INVISIBLE);
                iv_pic3.setVisibility(View.INVISIBLE);
                iv_pic1.setImageURI(Uri.parse(data.picList.get(0).image));
                break;
            case 2:
                iv_pic2.setVisibility(View.VISIBLE);
                iv_pic3.setVisibility(View.INVISIBLE);
                iv_pic1.setImageURI(Uri.parse(data.picList.get(0).image));
                iv_pic2.setImageURI(Uri.parse(data.picList.get(1).image));
                break;
            case 3:
                iv_pic2.setVisibility(View.VISIBLE);
                iv_pic3.setVisibility(View.VISIBLE);
                iv_pic1.setImageURI(Uri.parse(data.picList.get(0).image));
                iv_pic2.setImageURI(Uri.parse(data.picList.get(1).image));
                iv_pic3.setImageURI(Uri.parse(data.picList.get(2).image));
                break;
            default:
                iv_pic1.setImageURI(Uri.parse(""));
                iv_pic2.setVisibility(View.INVISIBLE);
                iv_pic3.setVisibility(View.INVISIBLE);
                break;
        }

        // position is final and captured per bind, so a tap opens the post this row was last bound
        // to, read from the list at tap time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext,SecondhandDetailActivity.class);

                // The post goes in the "data" extra for the detail screen to read.
                intent.putExtra("data",list.get(position));
                ((BaseActivity)mContext).startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Sets a horizontal LinearLayoutManager, gives the RecyclerView wrap-content width and a
     * height of one picture slot, and attaches a RecylerAdapter for the post. The cast needs the
     * RecyclerView's parent to be a RelativeLayout.
     */
    private void initRecycleView(RecyclerView recycleView, Secondbean data){
        recycleView.setHasFixedSize(true);
        LinearLayoutManager layoutManager=new LinearLayoutManager(mContext);   //这里用线性显示 类似于listview
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycleView.setLayoutManager(layoutManager);//设置recyclerview布局方式为横向布局

        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)recycleView.getLayoutParams();
        params.width= RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height=width;
        recycleView.setLayoutParams(params);

        RecylerAdapter adapter=new RecylerAdapter(mContext,width,0,data);
        recycleView.setAdapter(adapter);

    }
}
