/*
 * Holds user-facing error messages as public static strings that any code can read or reassign.
 */
package app.error;

public abstract class ErrorMessages {
    public static String serviceUnderMaintenance = "服務尚未準備完成，請稍候再試，謝謝！";
    /**
     * Holds the same text as dataAccessError, just as the parse-error and data-error fields come
     * in identical pairs.
     */
    public static String dataAccessError = "資料存取異常，請將電視重新開啟，如仍有疑慮，請電洽客服：(02)5550-0100";
    public static String dataAccessErrorAlt = "資料存取異常，請將電視重新開啟，如仍有疑慮，請電洽客服：(02)5550-0100";
    public static String parseErrorServerFault = "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100";
    public static String dataErrorRetry = "資料錯誤，請稍候再試，謝謝！如仍有疑慮，請電洽客服：(02)5550-0100";
    public static String parseErrorAlt = "資料解析錯誤，可能是伺服器異常，請稍後再試。如仍有疑慮，請電洽客服：(02)5550-0100";
    public static String dataErrorRetryAlt = "資料錯誤，請稍候再試，謝謝！如仍有疑慮，請電洽客服：(02)5550-0100";
}
