package app.webservice;

import app.error.ServiceError;

/**
 * 用以接收 WebService 回傳資料之回呼物件。
 */
public abstract class WebServiceCallback {

    /**
     * JSON 資料取得成功。
     *
     * @param requestId  該次呼叫所綁定的序號。
     * @param resultData JSON 資料。
     */
    public abstract void Success(int requestId, Object resultData);


    /**
     * JSON 資料取得失敗。
     *
     * @param error  錯誤資訊。
     */
    public abstract void Fail(ServiceError error);
}
