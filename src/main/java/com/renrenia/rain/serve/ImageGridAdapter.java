/*
 * Fills a grid with one square cell per ImageBean plus one trailing cell after the last image.
 * Image cells load imgsrc and show a delete icon. The trailing cell shows neither, and when three
 * images are present its image view is removed.
 */
package com.renrenia.rain.serve;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrenia.rain.R;
import com.renrenia.rain.bean.ImageBean;
import com.renrenia.rain.util.ViewHolder;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    private List<ImageBean> list;
    private int coloumWidth;
    public ImageGridAdapter(Context context, List<ImageBean> list,int coloumWidth) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        this.coloumWidth = coloumWidth;
    }

    @Override
    public int getCount() {
        // One extra cell beyond the list. For example, with two images the count is 3: positions 0
        // and 1 show images and position 2 is the trailing cell.
        return list.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.image_grid_item, parent, false);
        }
        SimpleDraweeView iv_image = ViewHolder.get(convertView, R.id.iv_image);
        ImageView iv_image_delete = ViewHolder.get(convertView, R.id.iv_image_delete);
        // Reset first because a recycled view may still be hidden from an earlier trailing cell.
        iv_image.setVisibility(View.VISIBLE);
        if(position==list.size()){
            iv_image.setImageURI(Uri.parse(""));
            if (position==3){
                iv_image.setVisibility(View.GONE);
            }
            iv_image_delete.setVisibility(View.GONE);
        }else {
            // A null entry gets no new image URI but still shows its delete icon.
            if (list.get(position)!=null){
                iv_image.setImageURI(Uri.parse(list.get(position).imgsrc));
           }
            iv_image_delete.setVisibility(View.VISIBLE);
        }
        //设置了每列的宽高
        LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) iv_image.getLayoutParams();
        // The cast requires the image view's parent in image_grid_item to be a LinearLayout; every
        // cell uses coloumWidth as both width and height.
        params.height = coloumWidth;
        params.width = coloumWidth;
        iv_image.setLayoutParams(params);
        return convertView;
    }
}
