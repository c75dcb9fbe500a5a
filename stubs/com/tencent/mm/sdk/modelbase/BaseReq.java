// WeChat open SDK (com.tencent.mm.sdk): plain stand-in. A request the app hands to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
