/*
 * Lists the user's posted second-hand items. Each row shows a title, price, text and up to three
 * pictures in a strip that is as wide as the screen and whose height is the width passed in. One
 * inner click listener class handles delete, edit and whole-row taps, told apart by a flag. Delete
 * asks for confirmation and then hands the position to the host's deleteRequestListener. Edit and
 * detail start other activities with the item, which requires the context to be a BaseActivity.
 */
package com.renrenia.rain.serve;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.Secondbean;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.DisplayUtil;
import com.renrenia.rain.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MySentAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Height in pixels of the picture strip, and of the RecyclerView in initRecycleView.
     */
    private int width = 0;
    private List<Secondbean> list = new ArrayList<>();
    /**
     * Receives the position of a row whose deletion the user confirmed; this adapter does not
     * change the list itself.
     */
    deleteRequestListener requestListener;

    public MySentAdapter(Context mContext, int w, List<Secondbean> list, deleteRequestListener listener) {
        super();
        this.mContext = mContext;
        width = w;
        this.list = list;
        requestListener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Rows are addressed by position only: getItem returns no object and every id is 0.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_mysent, null);
        }
        LinearLayout ll_pic = ViewHolder.get(convertView, R.id.ll_pic);
        SimpleDraweeView iv_pic1 = ViewHolder.get(convertView, R.id.iv_pic1);
        SimpleDraweeView iv_pic2 = ViewHolder.get(convertView, R.id.iv_pic2);
        SimpleDraweeView iv_pic3 = ViewHolder.get(convertView, R.id.iv_pic3);
        ImageView iv_delete = ViewHolder.get(convertView, R.id.iv_delete);
        ImageView iv_bianji = ViewHolder.get(convertView, R.id.iv_bianji);
        TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
        TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
        TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);

        Secondbean data = list.get(position);
        tv_title.setText(data.title);
        tv_price.setText(data.price);
        tv_content.setText(data.content);
        // The cast requires ll_pic to sit inside a RelativeLayout in item_mysent.
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) ll_pic.getLayoutParams();
        params2.width = DisplayUtil.getWidth(mContext);
        params2.height = width;
        ll_pic.setLayoutParams(params2);
        // The picture count decides which of the three slots show. With zero or more than three
        // pictures, the default branch clears slot 1 and hides slots 2 and 3.
        switch (data.picList.size()) {
            default:
                iv_pic1.setImageURI(Uri.parse(""));
                iv_pic2.setVisibility(View.INVISIBLE);
                iv_pic3.setVisibility(View.INVISIBLE);
                break;
            // Each case sets the visibility of slots 2 and 3 explicitly, because a recycled row
            // may still show them from a row with more pictures. Slot 1 is never hidden.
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
        }
        // A new listener is made on every bind so that it carries this row's position. Flag 0
        // deletes, 1 edits and 2 opens the detail view.
        iv_delete.setOnClickListener(new listener(mContext, position, 0));
        iv_bianji.setOnClickListener(new listener(mContext, position, 1));
        convertView.setOnClickListener(new listener(mContext, position, 2));
        return convertView;
    }

    /**
     * Sets up a horizontal, fixed-size RecyclerView whose height equals width, and gives it a
     * RecylerAdapter built from this row's data.
     */
    private void initRecycleView(RecyclerView recylerView, Secondbean data) {
        recylerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recylerView.setLayoutManager(linearLayoutManager);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recylerView.getLayoutParams();
        params.height = width;
        recylerView.setLayoutParams(params);
        RecylerAdapter adapter = new RecylerAdapter(mContext, width, 1, data);
        recylerView.setAdapter(adapter);
    }


    /**
     * Holds the row position and an action flag. The item is read from list with pos when the tap
     * happens, not when the row is bound.
     */
    private class listener implements View.OnClickListener {
        public Context mContext;
        public int pos;
        public int flag;

        public listener(Context context, int p, int f) {
            mContext = context;
            pos = p;
            flag = f;
        }

        @Override
        public void onClick(View v) {
            switch (flag) {
                case 0://删除
                    // The delete callback runs only after the user confirms in the dialog.
                    DialogUtil.DeleteDlg(mContext, new DialogUtil.deleteListener() {
                        @Override
                        public void Delete() {
                            requestListener.DeleteRequest(pos);
                        }
                    });
                    break;
                case 1://编辑
                    Intent intent1 = new Intent(mContext, ReleaseActivity.class);
                    // The item goes out with extra "flag" set to 1, and the result returns to the
                    // hosting activity with request code 1001.
                    intent1.putExtra("flag", 1);
                    // This putExtra overload compiles only because Secondbean is Serializable or
                    // Parcelable.
                    intent1.putExtra("data", list.get(pos));
                    ((BaseActivity) mContext).startActivityForResult(intent1, 1001);
                    break;
                case 2://详情
                    Intent intent = new Intent(mContext, SecondhandDetailActivity.class);
                    intent.putExtra("data", list.get(pos));
                    ((BaseActivity) mContext).startActivity(intent);
                    break;
            }
        }

    }


    /**
     * Implemented by the adapter's host to carry out a confirmed delete for a row position.
     */
    public interface deleteRequestListener {//删除回调
        void DeleteRequest(int position);
    }
}
