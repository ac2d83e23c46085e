/*
 * Binds job postings to ListView rows, showing title, company, a salary text built from salaryMin
 * and salaryMax, and the posting time. The list is the caller's own instance, so rows follow the
 * caller's edits after it notifies the adapter.
 */
package com.renrenia.rain.serve;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrenia.rain.R;
import com.renrenia.rain.bean.ServeBean;
import com.renrenia.rain.util.DataUtil;
import com.renrenia.rain.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ServeAdapter extends BaseAdapter {

    Context mContext;
    private List<ServeBean> list=new ArrayList<>();

    public ServeAdapter(Context mContext, List<ServeBean> list) {
        this.mContext = mContext;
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
        // A row is inflated only when no recycled view is given.
        if(view==null){
            view= View.inflate(mContext, R.layout.item_ac_serve,null);
        }
        TextView tv_time=ViewHolder.get(view,R.id.tv_time);
        TextView tv_title=ViewHolder.get(view,R.id.tv_title);
        TextView tv_content=ViewHolder.get(view,R.id.tv_content);
        TextView tv_money=ViewHolder.get(view,R.id.tv_money);

        ServeBean data=list.get(position);

        tv_title.setText(data.title);
        tv_content.setText(data.company);
        // Four cases: both bounds empty gives the fixed negotiable label, only a maximum adds the
        // "or below" suffix, only a minimum adds "or above", and both give a range, e.g. "3000"
        // and "5000" become "3000-5000元/月".
        if(TextUtils.isEmpty(data.salaryMin)){
            if(TextUtils.isEmpty(data.salaryMax)){
                tv_money.setText("薪资面议");
            }else {
                tv_money.setText(data.salaryMax+"元/月以下");
            }
        }else {
            if(TextUtils.isEmpty(data.salaryMax)){
                tv_money.setText(data.salaryMin+"元/月以上");
            }else{
                tv_money.setText(data.salaryMin+"-"+data.salaryMax+"元/月");
            }
        }
        // With no createDate, the time view is cleared.
        if(!TextUtils.isEmpty(data.createDate)){
            tv_time.setText(DataUtil.TimeStamp2time(data.createDate));
        }else{
            tv_time.setText("");
        }

        return view;
    }
}
