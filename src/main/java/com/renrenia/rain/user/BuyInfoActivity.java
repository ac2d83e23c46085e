/*
 * Shows the repayment detail of one purchase passed in as the "data" extra, and lets the user go
 * on to repay it. Each onResume posts the purchase id to pb/detail. OnSuccessData fills the list
 * header with the price, per-stage amount, remaining amount and stages, a prompt line and two
 * progress bars, then replaces the list of repayment records. The amounts from that reply are kept
 * in fields so the 去还款 button can pass them to HKActivity; until a reply arrives those fields are
 * null.
 */
package com.renrenia.rain.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.BuyBean;
import com.renrenia.rain.bean.BuyInfoBean;
import com.renrenia.rain.bean.BuyList;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;

import java.util.ArrayList;
import java.util.HashMap;

public class BuyInfoActivity extends BaseActivity {
    private ListView lv_hk_info;
    private BuyInfoAdapter adapter;
    private View headerview;
    private TextView tv_buy_tishi,tv_buy_info,tv_jiage,tv_buy_fq,tv_sy,tv_yh,tv_day_sy,tv_day_zts;
    private SimpleDraweeView iv_buy_info;
    private LinearLayout ll_ts;
    private ProgressBar progress,progress2;
    private RelativeLayout rl_qs;
    /**
     * Replaced in onCreate by the purchase from the intent; its id, name and stage feed the
     * request, the header and the repay button.
     */
    private BuyBean data=new BuyBean();
    private ArrayList<BuyList> list =new ArrayList<BuyList>();
    /**
     * The four fields below hold strings from the last pb/detail reply; the header uses them and
     * the repay button forwards them.
     */
    private String money;
    private String residueMoney;
    private String residueDays;
    private String installment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_repayment_info);
        data = (BuyBean) getIntent().getSerializableExtra("data");
        initView();
    }
    @Override
    protected void onResume() {
        super.onResume();
       // Requesting here rather than in onCreate reloads the detail each time the screen comes
       // back into view, e.g. on returning from HKActivity.
       buyinfoRequest();
    }

    private void initView() {
        initTitle("还款详情");
        tv_right=(TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("去还款");
        // Inflated without a parent; the ListView takes it as a header, so it scrolls together
        // with the repayment records.
        headerview=LayoutInflater.from(this).inflate(R.layout.head_buy_info,null,false);
        ll_ts=(LinearLayout) headerview.findViewById(R.id.ll_ts);
        tv_buy_tishi=(TextView) headerview.findViewById(R.id.tv_buy_tishi);
        tv_buy_info=(TextView) headerview.findViewById(R.id.tv_buy_info);
        tv_jiage=(TextView) headerview.findViewById(R.id.tv_jiage);
        tv_buy_fq=(TextView) headerview.findViewById(R.id.tv_buy_fq);
        tv_sy=(TextView) headerview.findViewById(R.id.tv_sy);
        tv_yh=(TextView) headerview.findViewById(R.id.tv_yh);
        tv_day_sy=(TextView) headerview.findViewById(R.id.tv_day_sy);
        tv_day_zts=(TextView) headerview.findViewById(R.id.tv_day_zts);
        iv_buy_info=(SimpleDraweeView) headerview.findViewById(R.id.iv_buy_info);
        rl_qs=(RelativeLayout) headerview.findViewById(R.id.rl_qs);
        progress =(ProgressBar) headerview.findViewById(R.id.progress);
        progress2=(ProgressBar) headerview.findViewById(R.id.progress2);
        lv_hk_info=(ListView) findViewById(R.id.lv_hk_info);
        // The header is added before setAdapter, the order that older Android versions require for
        // addHeaderView.
        lv_hk_info.addHeaderView(headerview);
        adapter = new BuyInfoAdapter(this,list);
        lv_hk_info.setAdapter(adapter);

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(BuyInfoActivity.this, HKActivity.class);
                // The id and name come from the intent's purchase, while the amounts come from the
                // last reply.
                intent.putExtra("id",data.id);
                intent.putExtra("flag","2");
                intent.putExtra("money",money);
                intent.putExtra("residueMoney",residueMoney);
                intent.putExtra("residueDays",residueDays);
                intent.putExtra("installment",installment);
                intent.putExtra("name",data.name);
                startActivity(intent);
            }
        });
    }
    private void buyinfoRequest() {
        // The loading dialog shown here is closed at the start of OnSuccessData.
        DialogUtil.showDlg(BuyInfoActivity.this);
        HashMap<String,String> param = new HashMap<>();
        param.put("id",data.id);
        // The parameters are rebuilt by EncryptionMap with the same path name that is posted, and
        // tag 1 is the only tag this screen sends.
        param= EncryptionMap.getInstance().encryptMaps(param,"pb/detail");
        APIClient.getInstance().getAPIService(BuyInfoBean.class).PostAPI("pb/detail", param, new APICallback(this, 1));
    }
    @Override
    public void OnSuccessData(APIResponse apiResponse, Integer tag) {
        DialogUtil.cancelDlg();
        money=apiResponse.data.productborrow.price;
        residueMoney=apiResponse.data.productborrow.surplus;
        residueDays=apiResponse.data.productborrow.surplusStages;
        installment=apiResponse.data.productborrow.installment;
        if(!TextUtils.isEmpty(apiResponse.data.productborrow.pic)){
            iv_buy_info.setImageURI(Uri.parse(apiResponse.data.productborrow.pic));
        }else{
            iv_buy_info.setImageURI(Uri.parse(""));
        }
        tv_buy_info.setText(data.name);
        tv_jiage.setText("￥"+money);
        // Shows the per-stage amount, rounded by String_4s5r, times the stage count from the
        // intent, e.g. ending in ×12期 when stage is "12".
        tv_buy_fq.setText("￥"+String_4s5r(apiResponse.data.productborrow.once)+"×"+data.stage+"期");
        tv_sy.setText("￥"+residueMoney);
        tv_yh.setText("￥"+apiResponse.data.productborrow.price);
        tv_day_sy.setText(residueDays+"期");
        tv_day_zts.setText(data.stage+"期");
        // A remaining amount of zero means nothing is left to pay, so the prompt and the repay
        // button are hidden; parseDouble throws if the reply leaves surplus null or empty.
        if(Double.parseDouble(residueMoney)==0){
            ll_ts.setVisibility(View.GONE);
            tv_right.setVisibility(View.GONE);
        }else{
            // At 1 to 5 surplusDays the buy_tishi1 text shows; otherwise the overdue text
            // shows when all is nonzero, and the prompt row hides when it is zero.
            if(Integer.parseInt(apiResponse.data.productborrow.surplusDays)<=5&&Integer.parseInt(apiResponse.data.productborrow.surplusDays)>0){
                ll_ts.setVisibility(View.VISIBLE);
                tv_buy_tishi.setText(R.string.buy_tishi1);
            }else{
                if(Double.parseDouble(apiResponse.data.productborrow.all)!=0){
                    ll_ts.setVisibility(View.VISIBLE);
                    tv_buy_tishi.setText("您已逾期，剩余还款将加"+apiResponse.data.productborrow.rate+"%利息,逾期每天10元,总共应还利息"+apiResponse.data.productborrow.all+"元");
                }else{
                    ll_ts.setVisibility(View.GONE);
                }
            }
        }
        if(!TextUtils.isEmpty(residueMoney)&&!TextUtils.isEmpty(money)){
            // The bar is set from StrtoDouWithNum over the remaining and total amounts; when that
            // returns 100 the bar switches to the my_bar2 drawable.
            progress.setProgress(StrtoDouWithNum(residueMoney,money));
            if(StrtoDouWithNum(residueMoney,money)==100){
                progress.setProgressDrawable(getResources().getDrawable(R.drawable.my_bar2));
            }
        }
        // A stage count of "0" hides the stage row, so the stage bar is computed only for other
        // stage values, in the same way as the amount bar.
        if(data.stage.equals("0")){
            rl_qs.setVisibility(View.GONE);
        }else{
            if(!TextUtils.isEmpty(residueDays)&&!TextUtils.isEmpty(data.stage)){
                progress2.setProgress(StrtoDouWithNum(residueDays,data.stage));
                if(StrtoDouWithNum(residueDays,data.stage)==100){
                    progress2.setProgressDrawable(getResources().getDrawable(R.drawable.my_bar2));
                }
            }
        }
        // Clearing before addAll keeps the list in step with the latest reply, since the adapter
        // reads this same list object.
        list.clear();
        list.addAll(apiResponse.data.productborrow.list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void OnErrorData(String code, Integer tag) {
        // Error and failure only defer to BaseActivity, leaving the header as the last successful
        // reply set it.
        super.OnErrorData(code, tag);
    }

    @Override
    public void OnFailureData(String error, Integer tag) {
        super.OnFailureData(error, tag);
    }
}
