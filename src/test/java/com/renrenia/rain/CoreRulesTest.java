/*
 * Checks the app's shared rules against RainTest's stub server under Robolectric. Listener records
 * which APICallback route fired, along with its reply or message and its tag. post sends a real
 * request through APIClient and idles the main looper until a route is set.
 */
package com.renrenia.rain;

import android.app.Activity;
import android.app.Dialog;

import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.bean.BankNameBean;
import com.renrenia.rain.home.SuccessActivity;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.ErrorUtils;
import com.renrenia.rain.util.MD5Tools;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;

import retrofit.RetrofitError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules under every job: signing, typed replies, reply routing, error texts, amounts. */
public class CoreRulesTest extends RainTest {

    /** What APICallback hands on, and by which route. */
    static class Listener implements APICallback.OnResposeListener {
        /**
         * route stays null until a callback runs, which is what post waits on.
         */
        String route, msg;
        APIResponse response;
        Integer tag;

        public void OnSuccessData(APIResponse r, Integer t) { route = "success"; response = r; tag = t; }
        public void OnErrorData(String m, Integer t) { route = "error"; msg = m; tag = t; }
        public void OnFailureData(String m, Integer t) { route = "failure"; msg = m; tag = t; }
    }

    private static Listener post(Class<?> type, String action, HashMap<String, String> params) {
        Listener listener = new Listener();
        // The tag 7 given to the callback must come back unchanged on any route.
        APIClient.getInstance().getAPIService(type).PostAPI(action, params, new APICallback(listener, 7));
        waitFor(() -> listener.route != null);
        assertEquals(Integer.valueOf(7), listener.tag);
        return listener;
    }

    @Test
    public void signedRequestsAreAcceptedAndReadAsTheGivenBean() {
        HashMap<String, String> params = EncryptionMap.getInstance().encryptMaps(new HashMap<String, String>(), "common/banklist");
        // The sign must equal the MD5 of the action, nonce_str, appid and nonce_str again, joined
        // in that order.
        assertEquals(MD5Tools.encodeByMD5("common/banklist" + params.get("nonce_str") + params.get("appid") + params.get("nonce_str")),
                params.get("sign"));
        // BankNameBean.class tells the service which bean to read list items into; the checks
        // below need the first item to be that type with a non-empty bankName.
        Listener reply = post(BankNameBean.class, "common/banklist", params);
        assertEquals("success", reply.route);
        assertTrue(reply.response.data.list.get(0) instanceof BankNameBean);
        assertTrue(((BankNameBean) reply.response.data.list.get(0)).bankName.length() > 0);
    }

    @Test
    public void aNetworkFailureGoesToOnFailureData() {
        Listener listener = new Listener();
        // The refused connection is built by hand, so nothing is sent; the cause's message must
        // reach OnFailureData unchanged.
        new APICallback(listener, 3).failure(RetrofitError.networkError("http://127.0.0.1:1/yqss/x", new IOException("refused")));
        assertEquals("failure", listener.route);
        assertEquals("refused", listener.msg);
    }

    @Test
    public void errorCodesAreShownAsTheirTexts() {
        Activity screen = open(SuccessActivity.class);
        // Each pair is an error code and the toast text it must produce.
        String[][] cases = {{"x_3", "用户名或密码错误"}, {"x_5", "手机号已注册"}, {"x_10", "验证码不正确"}, {"x_20", "本月已还款，无法再次还款"}};
        for (String[] c : cases) {
            ErrorUtils.showErrorMsg(screen, c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Reset so that the next checks see only toasts from OnFailureData: an empty message shows
        // none, while "timeout" shows the fixed network error text instead of itself.
        ShadowToast.reset();
        ((BaseActivity) screen).OnFailureData("", 1);
        assertNull(ShadowToast.getLatestToast());
        ((BaseActivity) screen).OnFailureData("timeout", 1);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void amountsRoundHalfUpAndPercentagesAreWhole() {
        BaseActivity screen = open(SuccessActivity.class);
        // "2.345" rounds half up to "2.35", and a whole number gains ".00"; StrtoDouWithNum is
        // expected to give 12 for 25 of 200 (12.5%) and 100 for 3 of 3.
        assertEquals("2.35", screen.String_4s5r("2.345"));
        assertEquals("1.00", screen.String_4s5r("1"));
        assertEquals(12, screen.StrtoDouWithNum("25", "200"));
        assertEquals(100, screen.StrtoDouWithNum("3", "3"));
    }

    @Test
    public void overlappingProgressDialogsAreAllClosedByTheLastCancel() {
        Activity screen = open(SuccessActivity.class);
        // Two dialogs are opened before a single cancel, and every dialog shown must be closed
        // after it.
        DialogUtil.showDlg(screen);
        DialogUtil.showDlg(screen);
        DialogUtil.cancelDlg();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }
}
