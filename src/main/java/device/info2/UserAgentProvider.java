/*
 * Returns a user-agent string by trying sources from the most specific to a system property,
 * moving on to the next source whenever one throws a RuntimeException.
 */
package device.info2;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public abstract class UserAgentProvider {
    /**
     * Tries, in order:
     * 3. WebSettings: WebSettings.getDefaultUserAgent(context)
     * 2. WebView: new WebView(context).getSettings().getUserAgentString()
     * 1. SystemProperty: System.getProperty("http.agent")
     * 0. (fail) else return ""
     */
    public static String getUserAgent(Context context) {
        // Every case returns, so the loop only advances after a throw; for example, if
        // getDefaultUserAgent throws, i becomes 2 and a WebView is tried next.
        for (int i = 3; i >= 0; i --) {
            try {
                switch (i) {
                    case 3:
                        return WebSettings.getDefaultUserAgent(context);
                    case 2:
                        return new WebView(context).getSettings().getUserAgentString();
                    case 1:
                        // System.getProperty returns null when the property is unset, and a null
                        // result is returned as is, not treated as a failure.
                        return System.getProperty("http.agent");
                    case 0:
                        return "";
                }
            } catch (RuntimeException e) {
                // try the next source
                continue;
            }
        }
        return "";
    }

}
