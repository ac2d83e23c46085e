/*
 * STAND-IN for the WeChat Pay client SDK (a billing service outside this app). The client it makes
 * takes a PayReq and answers unpaid (errCode -2, the user left the payment) unless a test has
 * called setPaid(true), then paid (errCode 0). The answer of the last request is handed out by
 * handleIntent. No money moves and no network is used.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    private static volatile boolean paid;

    /** Test use only: the next answers are paid (true) or unpaid (false). */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            private PayResp answer;

            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                answer = new PayResp();
                answer.errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (answer == null) {
                    return false;
                }
                handler.onResp(answer);
                answer = null;
                return true;
            }
        };
    }
}
