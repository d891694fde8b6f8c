/*
 * Stand-in for BaseReq of the WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves: the base of the
 * requests the app hands to IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
}
