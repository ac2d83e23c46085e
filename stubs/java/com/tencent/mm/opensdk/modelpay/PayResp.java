/*
 * STAND-IN for the WeChat Pay client SDK (a billing service outside this app): a pay answer.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
