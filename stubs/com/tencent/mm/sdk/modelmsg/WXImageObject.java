// WeChat open SDK (com.tencent.mm.sdk): plain stand-in. A picture shared from a local file.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;
}
