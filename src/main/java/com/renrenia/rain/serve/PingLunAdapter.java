/*
 * Binds comment rows in one of two modes chosen by flag. With "0", a row shows the sender's avatar
 * and, when the comment is addressed to someone other than the stored user, an "@ nickname" line.
 * Any other flag shows the comment's own pic in a second image view instead. Both modes show the
 * sender's nickname, the content and a formatted creation time.
 */
package com.renrenia.rain.serve;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrenia.rain.R;
import com.renrenia.rain.bean.PinghLunBean;
import com.renrenia.rain.util.DataUtil;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PingLunAdapter extends BaseAdapter {
    Context mContext;
    private List<PinghLunBean> list = new ArrayList<>();
    /**
     * Compared with "0" on every bind, so it must not be null.
     */
    private String flag;

    public PingLunAdapter(Context context, List<PinghLunBean> list, String flag) {
        super();
        mContext = context;
        this.list = list;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return list.size();
    }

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
            convertView = View.inflate(mContext, R.layout.item_pinglun, null);
        }
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_touser = ViewHolder.get(convertView, R.id.tv_touser);
        TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
        SimpleDraweeView iv_head = ViewHolder.get(convertView, R.id.iv_head);
        SimpleDraweeView iv_head1 = ViewHolder.get(convertView, R.id.iv_head1);
        PinghLunBean data = list.get(position);
        if (flag.equals("0")) {
            if (data.toUser != null) {
                // A userId must be stored for this mode, since equals is called on it.
                String userId = SharedPreferencesUtils.getInstance().getString("userId");
                // A reply addressed to the stored user shows no @ line, and neither does a comment
                // with no toUser.
                if (!userId.equals(data.toUser.userId)) {
                    tv_touser.setVisibility(View.VISIBLE);
                    tv_touser.setText("@ " + data.toUser.nickname);
                } else {
                    tv_touser.setVisibility(View.GONE);
                }
            } else {
                tv_touser.setVisibility(View.GONE);
            }
            iv_head.setImageURI(Uri.parse(data.fromUser.headPic));
            iv_head.setVisibility(View.VISIBLE);
            iv_head1.setVisibility(View.GONE);
        } else {
            iv_head1.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the avatar's space in the row.
            iv_head.setVisibility(View.INVISIBLE);
            // An empty pic clears iv_head1.
            if (!TextUtils.isEmpty(data.pic)) {
                iv_head1.setImageURI(Uri.parse(data.pic));
            } else {
                iv_head1.setImageURI(Uri.parse(""));
            }
        }
        // fromUser must be non-null in both modes.
        tv_name.setText(data.fromUser.nickname);

        tv_content.setText(data.content);
        if (!TextUtils.isEmpty(data.createDate)) {
            tv_time.setText(DataUtil.TimeStamp2time(data.createDate));
        } else {
            // Cleared explicitly so that a recycled row does not keep an earlier row's time.
            tv_time.setText("");
        }
        return convertView;
    }

}
