/*
 * Renders shop orders. Each row shows the order number, a nested non-scrolling list of its
 * products, a computed total, and action buttons that depend on the order state. getView computes
 * the total from item prices, quantities, freight and bj, then attaches listener instances whose
 * flag selects the action: open the order detail, show a phone dialog, or run tv2's state-specific
 * action. Confirm-receipt and delete requests are not sent here; they are passed to the
 * getHttpListener supplied by the owner. Product rows in the nested NoScrollAdapter open the same
 * order detail as the row that contains them.
 */
package com.renrenia.rain.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.NoStageBean;
import com.renrenia.rain.shop.OrderDetailActivity;
import com.renrenia.rain.shop.PayActivity;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.ViewHolder;
import com.renrenia.rain.view.NoScrollListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StageAdapter extends BaseAdapter {
    Context mContext;
    /**
     * This is the owner's list instance. Listeners look orders up in it by index when clicked, so
     * they act on whatever order is at that index at click time.
     */
    private List<NoStageBean> list = new ArrayList<>();
    /**
     * May be null; every call checks it first, and with null the confirm and delete clicks do
     * nothing.
     */
    getHttpListener getHttpListener;

    public StageAdapter(Context mContext, List<NoStageBean> list, getHttpListener getHttpListener) {
        this.mContext = mContext;
        this.list = list;
        this.getHttpListener = getHttpListener;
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
            convertView = View.inflate(mContext, R.layout.item_stage, null);
        }
        View line1 = ViewHolder.get(convertView, R.id.line01);
        View line2 = ViewHolder.get(convertView, R.id.line02);
        TextView tv_state = ViewHolder.get(convertView, R.id.tv_state);
        TextView tv1 = ViewHolder.get(convertView, R.id.tv1);
        TextView tv2 = ViewHolder.get(convertView, R.id.tv2);
        TextView tv_sn = ViewHolder.get(convertView, R.id.tv_sn);
        TextView tv_all = ViewHolder.get(convertView, R.id.tv_all);
        NoScrollListView listView = ViewHolder.get(convertView, R.id.listview);
        NoStageBean bean = list.get(position);
        // A fresh inner adapter is built on every bind, because a recycled row may now show a
        // different order.
        listView.setAdapter(new NoScrollAdapter(mContext, bean.orderItems, position));
        tv_sn.setText("订单号：" + bean.sn);
        double yunfei, bj;
        // freight and bj count as 0 when null or empty; a non-numeric value makes
        // Double.parseDouble throw.
        if (TextUtils.isEmpty(bean.freight)) {
            yunfei = 0.00;
        } else {
            yunfei = Double.parseDouble(bean.freight);
        }
        if (TextUtils.isEmpty(bean.bj)) {
            bj = 0.00;
        } else {
            bj = Double.parseDouble(bean.bj);
        }
        double money = 0;
        // The goods subtotal is the sum of price × quantity, with empty fields counted as 0.
        // Example: items "10.5"×"2" and "3"×"1" give 24.0; with freight "5" and an empty bj, the
        // row reads 共计2件商品 合计：¥29.00(含运费¥5.00).
        for (int i = 0; i < bean.orderItems.size(); i++) {
            double price;
            if (TextUtils.isEmpty(bean.orderItems.get(i).price)) {
                price = 0.00;
            } else {
                price = Double.parseDouble(bean.orderItems.get(i).price);
            }
            double pro_num = TextUtils.isEmpty(bean.orderItems.get(i).product_quantity) ? 0 : Double.parseDouble(bean.orderItems.get(i).product_quantity);
            money += price * pro_num;
        }
        // The pattern always prints two decimals and at least one integer digit, so 29.0 becomes
        // 29.00 and 0.5 becomes 0.50.
        DecimalFormat df = new DecimalFormat("######0.00");


        // The item count is the number of order lines, not the sum of quantities: one line with
        // quantity 3 still reads 共计1件商品.
        tv_all.setText("共计" + list.get(position).orderItems.size() + "件商品 合计：¥" + df.format(money + yunfei + bj) + "(含运费¥" + df.format(yunfei) + ")");
        // tv1, the contact button, is visible only in state "1". tv2 is restyled per state as
        // confirm receipt, delete or pay. A null status throws NullPointerException, and any other
        // value leaves the styling of the recycled row.
        switch (bean.order_status) {
            case "1":
                line1.setBackgroundColor(mContext.getResources().getColor(R.color.hkz));
                line2.setBackgroundColor(mContext.getResources().getColor(R.color.hkz));
                tv1.setVisibility(View.VISIBLE);
                tv_state.setText("待收货");
                tv_state.setTextColor(mContext.getResources().getColor(R.color.hkz));
                tv2.setText("确认收货");
                tv2.setTextColor(mContext.getResources().getColor(R.color.main_tab_select_text));
                tv2.setBackgroundResource(R.drawable.register_bg);
                break;
            case "3":
                line1.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                line2.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                tv1.setVisibility(View.GONE);
                tv_state.setText("已完成");
                tv_state.setTextColor(mContext.getResources().getColor(R.color.orange));
                tv2.setText("删除订单");
                tv2.setTextColor(mContext.getResources().getColor(R.color.user_text));
                tv2.setBackgroundResource(R.drawable.ed_bg);
                break;
            case "0":
                line1.setBackgroundColor(mContext.getResources().getColor(R.color.main_tab_select_text));
                line2.setBackgroundColor(mContext.getResources().getColor(R.color.main_tab_select_text));
                tv1.setVisibility(View.GONE);
                tv_state.setText("待付款");
                tv_state.setTextColor(mContext.getResources().getColor(R.color.main_tab_select_text));
                tv2.setText("去支付");
                tv2.setTextColor(mContext.getResources().getColor(R.color.main_tab_select_text));
                tv2.setBackgroundResource(R.drawable.register_bg);
                break;
        }
        // Listeners are rebuilt on every bind so they carry this row's position and state. Flags 0
        // and 1 pass "-1" as state because only flag 2 reads it. tv2 gets the same total shown in
        // tv_all, which is used as the payment amount for state "0".
        convertView.setOnClickListener(new listener(mContext, 0, "-1", position));
        tv1.setOnClickListener(new listener(mContext, 1, "-1", position));
        tv2.setOnClickListener(new listener(mContext, 2, bean.order_status, position, money + yunfei + bj));
        return convertView;
    }

    /**
     * A non-static inner class, so it can read the outer list and mContext. pos is the index of
     * the enclosing order, not of the product.
     */
    class NoScrollAdapter extends BaseAdapter {
        Context context;
        private List<NoStageBean.orderItems> orderItems = new ArrayList<>();
        int pos;

        public NoScrollAdapter(Context context, List<NoStageBean.orderItems> orderItems, int pos) {
            this.context = context;
            this.orderItems = orderItems;
            this.pos = pos;
        }

        @Override
        public int getCount() {
            return orderItems.size();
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
                convertView = View.inflate(context, R.layout.item_commit_order, null);
            }
            TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
            TextView tv_money = ViewHolder.get(convertView, R.id.tv_money);
            TextView tv_num = ViewHolder.get(convertView, R.id.tv_num);
            SimpleDraweeView iv_pic = ViewHolder.get(convertView, R.id.iv_pic);
            // A null or empty image path sets an empty Uri, so a recycled row drops the previous
            // product's picture.
            if (!TextUtils.isEmpty(orderItems.get(position).image))
                iv_pic.setImageURI(Uri.parse(orderItems.get(position).image));
            else
                iv_pic.setImageURI(Uri.parse(""));
            tv_title.setText(orderItems.get(position).name);
            tv_num.setText("x" + orderItems.get(position).product_quantity);
            double money = TextUtils.isEmpty(orderItems.get(position).price) ? 0 : Double.parseDouble(orderItems.get(position).price);
            DecimalFormat df = new DecimalFormat("######0.00");
            tv_money.setText("¥" + df.format(money));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every product row opens the detail of the whole order at pos, read from the
                    // outer list at click time.
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("orderId", list.get(pos).id);
                    ((BaseActivity) mContext).startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * flag picks the action: 0 (row) opens the order detail, 1 (tv1) shows a phone dialog with the
     * order's mobile, and 2 (tv2) acts according to the state captured at bind time.
     */
    class listener implements View.OnClickListener {
        int flag;
        String state;
        int index;
        double money;
        Context mContext;

        /**
         * This form leaves money at 0.0. Only flag 2 with state "0" reads money, and that listener
         * is built with the five-argument form below.
         */
        public listener(Context mContext, int flag, String state, int index) {
            this.mContext = mContext;
            this.flag = flag;
            this.state = state;
            this.index = index;
        }

        public listener(Context mContext, int flag, String state, int index, double money) {
            this.mContext = mContext;
            this.flag = flag;
            this.state = state;
            this.index = index;
            this.money = money;
        }

        @Override
        public void onClick(View v) {
            switch (flag) {
                case 0:
                    Intent intent = new Intent(mContext, OrderDetailActivity.class);
                    intent.putExtra("orderId", list.get(index).id);
                    ((BaseActivity) mContext).startActivity(intent);
                    break;
                case 1:
                    DialogUtil.showPhoneDlg(mContext, list.get(index).mobile);
                    break;
                case 2:
                    // state is the order_status captured when the row was bound; it is not read
                    // again from the list.
                    switch (state) {
                        case "1":
                            if (getHttpListener != null) {
                                // Confirm receipt is sent straight away as status "3", with no
                                // confirmation dialog.
                                getHttpListener.getHttp(list.get(index).id, String.valueOf(3));
                            }
                            break;
                        case "3":
                            // Deletion waits for the user to confirm in the dialog; only then is
                            // status "2" sent.
                            DialogUtil.showEditDlg(mContext, 2, new DialogUtil.deleteListener() {
                                @Override
                                public void Delete() {
                                    if (getHttpListener != null) {
                                        getHttpListener.getHttp(list.get(index).id, String.valueOf(2));
                                    }
                                }
                            });

                            break;
                        case "0":
                            String name = "";
                            // The payment title is the only product's name, or the first name
                            // followed by 等多件 when there are two or more; an order with no items
                            // sends an empty name.
                            if (list.get(index).orderItems.size() == 1) {
                                name = list.get(index).orderItems.get(0).name;
                            } else if (list.get(index).orderItems.size() > 1) {
                                name = list.get(index).orderItems.get(0).name + "等多件";
                            }
                            Intent intent1 = new Intent(mContext, PayActivity.class);
                            // money is the total computed in getView when the row was bound,
                            // passed as a double.
                            intent1.putExtra("money", money);
                            intent1.putExtra("sn", list.get(index).sn);
                            intent1.putExtra("name", name);
                            ((BaseActivity) mContext).startActivity(intent1);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * The owner implements this to carry out order operations. id is the order id, and status is
     * the operation code sent above: "3" for confirm receipt, "2" for delete.
     */
    public interface getHttpListener {
        public void getHttp(String id, String status);
    }

}
