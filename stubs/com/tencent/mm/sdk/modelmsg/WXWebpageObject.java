// WeChat open SDK (com.tencent.mm.sdk): plain stand-in. A link shared as a web page.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
