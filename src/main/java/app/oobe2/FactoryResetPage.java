/*
 * Drives a setup page that sends the user to the system settings screen where a factory reset can
 * be started. The constructor fills a fixed title text and wires one button. A click on that
 * button opens a two-button confirmation dialog, and only its confirm button leaves for the
 * privacy settings screen. The last view to gain focus is kept so a host can return focus to this
 * page.
 */
package app.oobe2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.lib.view.LitvButton;
import com.normedex.lib.view.MessageDialog2;

public class FactoryResetPage
{
    private View rootView = null;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private TextView titleText = null;
    private LitvButton resetButton = null;

    /**
     * Null until the reset button first gains focus. Losing focus does not change it, so it holds
     * the last focused view.
     */
    private View focusedView = null;

    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus)
                focusedView = v;
        }
    };

    /**
     * rootView must contain both the title view and the reset button. context must be an Activity,
     * because the confirm path casts it.
     */
    public FactoryResetPage(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        this.titleText = ((TextView)(rootView.findViewById(R.id.txt_oobe_factory_reset_title)));
        this.titleText.setText("按下 \"備份與重設\" 按鈕後，會引導到 \"備份與重設\" 頁面\n請點選 \"恢復原廠設定\" 以清除設備上所有資料。\n\n注意 : \"恢復原廠設定\" 不會清除租賃機綁定設置\n如需還原為一般市售機方案，請聯絡Acme工程人員。");
        this.resetButton = ((LitvButton)(rootView.findViewById(R.id.btn_factory_reset)));
        resetButton.applyThemeV2();

        bindListeners();
    }

    /**
     * Starts the system privacy settings screen with request code 0. A context that is not an
     * Activity throws ClassCastException at the cast.
     */
    private void openPrivacySettings() {
        Intent intent = new Intent(Settings.ACTION_PRIVACY_SETTINGS);
        ((Activity)context).startActivityForResult(intent, 0);
    }

    private void bindListeners () {
        this.resetButton.setOnFocusChangeListener(this.focusListener);
        this.resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showResetDialog();
            }
        });
    }

    private void showResetDialog() {
        final MessageDialog2 dialog = new MessageDialog2(context);
        dialog.setTitleText("恢復原廠設定");
        dialog.setMessageText("按 \"確定\" 後，畫面將跳轉到 \"備份與重設\" 頁面\n點選 \"恢復原廠設定\" 以清除設備上所有資料。\n\n注意 : \"恢復原廠設定\" 不會清除租賃機綁定設置\n如需還原為一般市售機方案，請聯絡Acme工程人員。");
        // Cancel only closes the dialog, so the user stays on this page.
        dialog.setSecondButton("取消", new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The dialog is dismissed first, and only then is the settings screen opened.
        dialog.setFirstButton("確定", new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                openPrivacySettings();
            }
        });
        dialog.show();
    }


    public View getFocusedView()
    {
        return this.focusedView;
    }

    /**
     * Lets the host send a left-key press on the reset button to the view with the given id.
     */
    public void setNextFocusLeft(int id) {
        this.resetButton.setNextFocusLeftId(id);
    }

    public void setVisibility(int visibility) {
        this.rootView.setVisibility(visibility);
    }
}
