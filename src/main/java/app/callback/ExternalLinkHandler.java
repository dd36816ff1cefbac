/*
 * Callback contract: given a context, protocol and URL, it returns whether it handled the link.
 */
package app.callback;

import android.content.Context;

public interface ExternalLinkHandler {
    boolean handle(Context context, String protocol, String url);
}
