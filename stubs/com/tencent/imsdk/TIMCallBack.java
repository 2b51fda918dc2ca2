// Stand-in for the Tencent IM SDK (com.tencent.imsdk): in-process, in-memory; not the real SDK.
package com.tencent.imsdk;

/** The result of an IM call (written in Java so that callers may take desc as String or String?). */
public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
