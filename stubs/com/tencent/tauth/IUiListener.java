// QQ open SDK (com.tencent.tauth): plain stand-in. Hears how a share to QQ or Qzone ended.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
