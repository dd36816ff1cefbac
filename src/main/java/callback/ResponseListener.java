/*
 * Callback for a request error, plus a separate completion notice.
 */
package callback;

import net.rentarex.RequestException;

public interface ResponseListener {
    void onResponse(RequestException err);

    void onComplete();
}
