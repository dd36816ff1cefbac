/*
 * A settings panel that chooses what happens at startup: open the main menu, open a channel, or a
 * third option stored as an empty string. inflateLayout inflates one of two layouts and wires the
 * listeners. restoreSelection reads the stored choice from AppConfig and replays a click on the
 * matching radio button, which also swaps the preview image. OK compares the pending choice with
 * the stored one. If they match it only shows a notice; otherwise it saves the new choice and
 * shows a dialog whose button ends the app's process.
 */
package com.js.subgroup;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.js.litv.home.R;
import com.normedex.config.AppConfig;
import com.normedex.lib.view.SingleButtonDialog;

import version.VersionChecker;

public class Boot_Setting extends RelativeLayout {

    private RadioGroup group;
    private RadioButton openMainMenuButton;
    private RadioButton openChannelButton;
    private RadioButton blessButton;
    private ImageView previewImage;
    private Context context;
    /**
     * Used for clicks and by restoreSelection. It keeps one button checked, sets bootSetting to
     * the key AppConfig stores, and shows the matching preview. For example, the open-channel
     * button sets "bootSettingForOpenChannel" and R.drawable.set_boot_channel.
     */
    private final View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            group.clearCheck();
            group.check(v.getId());

            switch (v.getId()) {
                case R.id.rBtn_boot_open_main_menu:
                    bootSetting = "bootSettingForOpenMainMenu";
                    previewImage.setBackgroundResource(R.drawable.set_theme_fashion);
                    break;
                case R.id.rBtn_boot_open_channel:
                    bootSetting = "bootSettingForOpenChannel";
                    previewImage.setBackgroundResource(R.drawable.set_boot_channel);
                    break;
                case R.id.rBtn_boot_bless:
                    bootSetting = "";
                    previewImage.setBackgroundResource(R.drawable.none);
                    break;
                default:
                    Toast.makeText(getContext(), "something error", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Requests a redraw of the preview after its background changes.
            previewImage.invalidate();
        }
    };
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };
    /**
     * The pending choice. It reaches AppConfig only when OK is pressed and it differs from the
     * stored value.
     */
    private String bootSetting = "";
    private Button okButton;
    private LinearLayout itemLayout;

    public void inflateLayout(Context context) {
        this.context = context;
        // Layout version 0 inflates the original layout and anything else the v2 one. Both must
        // carry the ids that bindViews looks up.
        if (VersionChecker.getLayoutVersion(context) == 0) {
            View.inflate(context, R.layout.set_boot_manager, this);
        } else {
            VersionChecker.getLayoutVersion(context);
            View.inflate(context, R.layout.set_boot_manager_v2, this);
        }

        itemLayout = (LinearLayout)this.findViewById(R.id.layout_item);

        bindViews();
        setupListeners();
    }

    private void bindViews() {
        okButton = (Button) findViewById(R.id.set_boot_btnOK);
        group = (RadioGroup) findViewById(R.id.rgroup_boot_manager);
        openMainMenuButton = (RadioButton) findViewById(R.id.rBtn_boot_open_main_menu);
        openChannelButton = (RadioButton) findViewById(R.id.rBtn_boot_open_channel);
        blessButton = (RadioButton) findViewById(R.id.rBtn_boot_bless);
        previewImage = (ImageView) findViewById(R.id.set_boot_img_preview);
    }

    /**
     * Needs inflateLayout to have run so context and the buttons are set. An empty stored value
     * and any unrecognised value both select the third button, whose click resets bootSetting to
     * "". Matching ignores case, so a stored "bootsettingforopenmainmenu" still checks the
     * main-menu button and shows its preview.
     */
    public void restoreSelection() {
        String tempBootSetting = AppConfig.getBootDefaultSetting(context);
        bootSetting = tempBootSetting;
        if (tempBootSetting.equalsIgnoreCase("")) {
            //使用blessButton
            optionClickListener.onClick(blessButton);
            focusListener.onFocusChange(blessButton, true);
        } else {
            if (tempBootSetting.equalsIgnoreCase("bootSettingForOpenMainMenu")) {
                optionClickListener.onClick(openMainMenuButton);
                focusListener.onFocusChange(openMainMenuButton, true);
            } else if (tempBootSetting.equalsIgnoreCase("bootSettingForOpenChannel")) {
                optionClickListener.onClick(openChannelButton);
                focusListener.onFocusChange(openChannelButton, true);
            } else {
                optionClickListener.onClick(blessButton);
                focusListener.onFocusChange(blessButton, true);
            }
        }
        // After each restore, makes the third button visible and reapplies the vertical focus
        // chain.
        setupFocusOrder();
    }

    public Boot_Setting(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public View getDefaultFocusView() {
        return openMainMenuButton;
    }

    /**
     * Links the three options and OK into one up/down column. Left from OK goes to the third
     * option.
     */
    private void setupFocusOrder() {
        blessButton.setVisibility(VISIBLE);
        openMainMenuButton.setNextFocusDownId(openChannelButton.getId());
        openChannelButton.setNextFocusDownId(blessButton.getId());
        blessButton.setNextFocusDownId(okButton.getId());

        okButton.setNextFocusUpId(blessButton.getId());
        blessButton.setNextFocusUpId(openChannelButton.getId());
        openChannelButton.setNextFocusUpId(openMainMenuButton.getId());

        okButton.setNextFocusLeftId(blessButton.getId());
    }

    private void setupListeners() {
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares with the value stored now, not the one read at restore. So pressing
                    // OK again after a save shows the already-set notice.
                    String currentSetting = AppConfig.getBootDefaultSetting(context);
                    if (bootSetting.equalsIgnoreCase(currentSetting)) {
                        showAlreadySetDialog();
                    } else {
                        // The save runs right after the dialog opens, before the user presses its
                        // button.
                        showRestartDialog();
                        AppConfig.setBootDefaultSetting(context, bootSetting);
                    }
                }
            });
        }

        openMainMenuButton.setOnClickListener(optionClickListener);
        openChannelButton.setOnClickListener(optionClickListener);
        blessButton.setOnClickListener(optionClickListener);
        openMainMenuButton.setOnFocusChangeListener(focusListener);
        openChannelButton.setOnFocusChangeListener(focusListener);
        blessButton.setOnFocusChangeListener(focusListener);

        openMainMenuButton.setNextFocusDownId(openChannelButton.getId());
        openChannelButton.setNextFocusDownId(blessButton.getId());
        blessButton.setNextFocusDownId(okButton.getId());

        okButton.setNextFocusUpId(blessButton.getId());
        blessButton.setNextFocusUpId(openChannelButton.getId());
        openChannelButton.setNextFocusUpId(openMainMenuButton.getId());

        // Right from any option jumps to OK.
        openMainMenuButton.setNextFocusRightId(okButton.getId());
        openChannelButton.setNextFocusRightId(okButton.getId());
        blessButton.setNextFocusRightId(okButton.getId());
        okButton.setNextFocusLeftId(blessButton.getId());
    }

    private void showAlreadySetDialog() {
        final SingleButtonDialog dialog = new SingleButtonDialog(getContext());
        dialog.setMessage("開機預設功能已設定完成");
        dialog.setButton("確定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        // Not cancelable, so back or an outside touch cannot close it; only its button does.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showRestartDialog() {
        final SingleButtonDialog dialog = new SingleButtonDialog(getContext());
        dialog.setMessage("開機預設功能已設定完成。");
        dialog.setButton("確定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing the button does not dismiss the dialog; it schedules the process kill
                // instead.
                restartApp();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Posts to a Handler on the calling thread's looper. After 600 ms it kills the current process
     * by its own pid.
     */
    private void restartApp() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 600);
    }

    /**
     * Sends left from the group and all three options to the given id. OK keeps its left link to
     * the third option.
     */
    @Override
    public void setNextFocusLeftId(int id) {
        group.setNextFocusLeftId(id);
        openMainMenuButton.setNextFocusLeftId(id);
        openChannelButton.setNextFocusLeftId(id);
        blessButton.setNextFocusLeftId(id);

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
