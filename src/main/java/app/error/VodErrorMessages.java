package app.error;

/**
 * Error texts of the VOD data requests (traditional Chinese).
 */
public class VodErrorMessages {
    public static String vodDataReErrorTraditional = "資料讀取錯誤，請重新再試，謝謝！如仍有疑慮，請電洽客服：(02)5550-0100";
}
