/*
 * Screen callbacks for launching activities with a request id, showing messages, going back and
 * giving a Context.
 */
package account.ticket;

import android.content.Context;
import android.content.Intent;

public interface ActivityNavigator {
    void launchActivity(Intent intent, String requestId);

    void showMessage(String message);

    void onBack();

    Context getContext();
}
