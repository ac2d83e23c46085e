/*
 * Drives a WeChat payment in two steps sharing the fields activity, amount and type. weiXinPay
 * stores them and posts a prepay request. Its success reply builds a PayReq from the returned
 * fields and sends it through the SDK. onResp then reports the outcome through
 * AlipayUtils.showResult. weiXinPay must run first, because every callback uses the stored
 * activity.
 */
package com.renrenia.rain.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.http.MapData;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.ErrorUtils;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * 微信支付（普通帮助类，不是界面）：先向服务器要预支付单（pay/weixin/prepay），再交给微信客户端，
 * 结果与支付宝一样显示。type："0" 分期还款，"1" 借款还款，"3" 商城订单。
 */
public class PayActivity implements APICallback.OnResposeListener, IWXAPIEventHandler {
    /**
     * Set only by weiXinPay; the callbacks and onResp read these values.
     */
    private Activity activity;
    private String amount, type;

    public PayActivity() {
    }

    public void weiXinPay(Activity activity, String id, String amount, String type) {
        this.activity = activity;
        this.amount = amount;
        this.type = type;
        // The loading dialog opened here is closed in OnSuccessData.
        DialogUtil.showDlg(activity);
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
        param.put("id", id);
        param.put("amount", amount);
        param.put("type", type);
        // Encrypted with the same path string the request is posted to; the reply arrives as tag
        // 1.
        param = EncryptionMap.getInstance().encryptMaps(param, "pay/weixin/prepay");
        APIClient.getInstance().getAPIService(null).PostAPI("pay/weixin/prepay", param, new APICallback(this, 1));
    }

    @Override
    public void OnSuccessData(APIResponse response, Integer flag) {
        DialogUtil.cancelDlg();
        MapData data = response.data;
        // The appid returned by the server is used both to create the API object and to register
        // the app.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, data.appid);
        api.registerApp(data.appid);
        PayReq req = new PayReq();
        req.appId = data.appid;
        req.partnerId = data.mch_id;
        req.prepayId = data.prepayid;
        // Fixed value that WeChat app payment expects in the package field.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = data.noncestr;
        req.timeStamp = data.timestamp;
        req.sign = data.sign;
        // When sendReq returns false, nothing further happens and no result is shown.
        if (api.sendReq(req)) {
            // 微信付完后把结果放在回到本应用的 Intent 里，由 handleIntent 交给 onResp
            api.handleIntent(activity.getIntent(), this);
        }
    }

    @Override
    public void OnErrorData(String msg, Integer flag) {
        // Errors are shown on the activity stored by weiXinPay.
        ErrorUtils.showErrorMsg(activity, msg);
    }

    @Override
    public void OnFailureData(String msg, Integer flag) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showToast(activity, "网络错误", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Only type "3" counts as a shop order. Types "0" and "1" take the repayment branch, which
     * toasts and finishes the activity.
     */
    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 成功，-1 出错，-2 用户取消
        AlipayUtils.showResult(activity, resp.errCode == BaseResp.ErrCode.ERR_OK, "3".equals(type), amount);
    }
}
