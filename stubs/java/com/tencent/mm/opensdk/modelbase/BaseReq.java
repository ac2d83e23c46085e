/*
 * STAND-IN for the WeChat Pay client SDK (a billing service outside this app): base of requests.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
