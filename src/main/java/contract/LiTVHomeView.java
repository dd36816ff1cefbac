package contract;

import android.content.Context;

import com.normedex.lib.view.LitvMainMenu;

import app.error.ServiceError;

import java.util.ArrayList;

/**
 * The home screen (V2) as its presenter drives it.
 */
public interface LiTVHomeView {

    Context getViewContext();

    void updateMainMenuItems(ArrayList<LitvMainMenu.MenuItem> menuItems, boolean isSameData);

    void updateAccountStatus(String secretNumber);

    void updateAndroidTVWatchNextProgram();

    void showMainMenuLoadFailed();

    void showDeviceNotSupported();

    void showLoadError(ServiceError error);
}
