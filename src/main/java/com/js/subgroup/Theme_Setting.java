/*
 * Lets the user pick one of three interface themes, shows a preview of the pick, and stores it
 * through VersionChecker, ending the process when the theme actually changes. All set-up happens
 * in the constructor: initView chooses a layout from the stored theme, then bindViews looks up the
 * child views, then setupListeners wires clicks and focus. Radio clicks record the picked index in
 * selectedTheme, and the OK button compares it with the stored value. A changed theme is saved at
 * once, and the restart dialog's button kills the process after a short delay.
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
import com.normedex.lib.view.SingleButtonDialog;

import version.VersionChecker;

public class Theme_Setting extends RelativeLayout {

    private Context context;
    private LinearLayout itemLayout;

    private Button okButton;
    private RadioGroup themeGroup;
    private RadioButton classicRadio;
    private RadioButton deepPurpleRadio;
    private RadioButton blessRadio;
    private ImageView previewImage;

    /**
     * Shared by the three radio buttons: it maps the clicked view's id to a theme index (0
     * classic, 1 deep purple, 2 bless) and shows the matching preview drawable; for example,
     * clicking the bless button sets selectedTheme to 2 and shows set_theme_bless.
     */
    private final OnClickListener themeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the group before checking leaves the clicked button as the only checked
            // one.
            themeGroup.clearCheck();
            themeGroup.check(v.getId());

            switch (v.getId()) {
                case R.id.rBtn_theme_classic:
                    selectedTheme = 0;
                    previewImage.setBackgroundResource(R.drawable.set_theme_traditional);
                    break;
                case R.id.rBtn_theme_deep_purple:
                    selectedTheme = 1;
                    previewImage.setBackgroundResource(R.drawable.set_theme_fashion);
                    break;
                case R.id.rBtn_theme_bless:
                    selectedTheme = 2;
                    previewImage.setBackgroundResource(R.drawable.set_theme_bless);
                    break;
                // Any other id leaves selectedTheme as it was and only shows a toast.
                default:
                    Toast.makeText(getContext(), "theme something error", Toast.LENGTH_SHORT).show();
                    break;
            }
            previewImage.invalidate();
        }
    };

    private final OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
        }
    };

    // -1 means no theme has been picked yet
    private int selectedTheme = -1;

    /**
     * The layout is inflated here, so it is chosen from the theme stored when the view is created,
     * not from later picks.
     */
    public Theme_Setting(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Always returns the classic button, whichever theme is stored.
     */
    public View getDefaultFocusView() {
        return classicRadio;
    }

    @Override
    public void setNextFocusLeftId(int nextFocusLeftId) {
        themeGroup.setNextFocusLeftId(nextFocusLeftId);
        classicRadio.setNextFocusLeftId(nextFocusLeftId);
        this.deepPurpleRadio.setNextFocusLeftId(nextFocusLeftId);
        blessRadio.setNextFocusLeftId(nextFocusLeftId);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Must run after inflation, and whichever of the two layouts was inflated has to contain these
     * ids.
     */
    private void bindViews() {
        okButton = (Button) findViewById(R.id.set_theme_btnOK);
        themeGroup = (RadioGroup) findViewById(R.id.rgroup_theme_manager);
        classicRadio = (RadioButton) findViewById(R.id.rBtn_theme_classic);
        deepPurpleRadio = (RadioButton) findViewById(R.id.rBtn_theme_deep_purple);
        blessRadio = (RadioButton) findViewById(R.id.rBtn_theme_bless);
        previewImage = (ImageView) findViewById(R.id.set_theme_img_preview);

    }

    /**
     * Posts the kill to a Handler on the calling thread's Looper, so it runs 600 ms after the
     * button press rather than inside the click.
     */
    private void killAppProcess() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 600);
    }

    private void setupListeners() {
        if (okButton != null) {
            okButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking no theme, or the theme already stored, needs no restart, so only a
                    // confirmation is shown.
                    if (selectedTheme == -1 || selectedTheme == VersionChecker.getThemeVersion(getContext())) {
                        showSuccessDialog();
                    } else {
                        // The new index is stored before the user presses the dialog button. For
                        // example, with 0 stored and 1 picked, the restart dialog appears and 1 is
                        // saved right away.
                        showRestartDialog();
                        if (selectedTheme != -1) {
                            VersionChecker.setThemeVersion(getContext(), selectedTheme);
                        }
                    }
                }
            });
        }

        classicRadio.setOnClickListener(themeClickListener);
        deepPurpleRadio.setOnClickListener(themeClickListener);
        blessRadio.setOnClickListener(themeClickListener);
        classicRadio.setOnFocusChangeListener(focusChangeListener);
        deepPurpleRadio.setOnFocusChangeListener(focusChangeListener);
        blessRadio.setOnFocusChangeListener(focusChangeListener);

        // Focus moves down from classic to deep purple to bless to OK and back up the same way;
        // right from any radio button jumps to OK, and left from OK returns to bless.
        classicRadio.setNextFocusDownId(deepPurpleRadio.getId());
        deepPurpleRadio.setNextFocusDownId(blessRadio.getId());
        blessRadio.setNextFocusDownId(okButton.getId());
        okButton.setNextFocusUpId(blessRadio.getId());
        blessRadio.setNextFocusUpId(deepPurpleRadio.getId());
        deepPurpleRadio.setNextFocusUpId(classicRadio.getId());

        classicRadio.setNextFocusRightId(okButton.getId());
        deepPurpleRadio.setNextFocusRightId(okButton.getId());
        blessRadio.setNextFocusRightId(okButton.getId());
        okButton.setNextFocusLeftId(blessRadio.getId());
    }

    /**
     * Shown when nothing needs to change; the dialog can't be cancelled, and its button only
     * dismisses it.
     */
    private void showSuccessDialog() {
        SingleButtonDialog dialog = new SingleButtonDialog(getContext());
        dialog.setMessage("介面風格已設定完成");
        dialog.setButton("確定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Not cancellable, so the only way to leave it is its button, which ends the process.
     */
    private void showRestartDialog() {
        SingleButtonDialog dialog = new SingleButtonDialog(getContext());
        dialog.setMessage("介面風格已設定完成。\n按 \"確定\" 按鈕後，將自動重新啟動。");
        dialog.setButton("確定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                killAppProcess();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    public void initView(Context context) {
        this.context = context;

        // A stored theme of 0 uses set_theme_manager; any other value uses set_theme_manager_v2.
        if (VersionChecker.getThemeVersion(context) == 0) {
            View.inflate(this.context, R.layout.set_theme_manager, this);
        } else {
            int version = VersionChecker.getThemeVersion(this.context);
            View.inflate(this.context, R.layout.set_theme_manager_v2, this);
        }

        itemLayout = (LinearLayout) findViewById(R.id.layout_item);

        // bindViews must come before setupListeners, which uses the fields it sets.
        bindViews();
        setupListeners();

    }
}
