/*
 * Bundles a callback, the parsed data object and an error so a result can be handed to the main
 * thread, with the two constants marking success or failure.
 */
package com.normedex.lib.data.ccc.vod;

import com.normedex.lib.data.callback.DataCallback;

import app.error.ServiceError;

import app.config2.DataObject;

/** 主執行緒Callback物件，讓服呼叫端的Callback責任交給這個呼叫發生的主執行緒 **/
public class MainThreadCallbackObject {

    public static final int MAIN_THREAD_CALLBACK_SUCC = 0x00;
    public static final int MAIN_THREAD_CALLBACK_FAIL = 0x01;

    public DataCallback callback = null;
    public DataObject dataObject = null;
    // 預設的未知錯誤
    public ServiceError error = new ServiceError(MainThreadCallbackObject.class,
            2, "未知錯誤，可能是程式產生異常，或網路連線異常，請確認網路連線後再試。如仍有疑慮，請電洽客服：(02)2555-0100",
            "ERR0x0005519");
}
