package app.mainmenu;

import android.app.Activity;

/**
 * Presenter of the e-ticket screen.
 */
public interface AccTicketActivityContract {
    void onActivityCreate(Activity activity);

    void handleButtonIntent(String intent);

    void start(Activity activity, String from);

    void setGotoLogin(boolean gotoLogin);

    void openEventPage();
}
