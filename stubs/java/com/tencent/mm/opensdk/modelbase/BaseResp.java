/*
 * STAND-IN for the WeChat Pay client SDK (a billing service outside this app): base of answers.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
}
