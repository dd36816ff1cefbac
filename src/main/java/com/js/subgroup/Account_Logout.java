/*
 * A settings panel that shows account text and a logout button, and asks for confirmation before
 * reporting a logout. bindAccount fills the text from the given account. The button's key and
 * click handlers both open a two-button dialog, and only its confirming button notifies the
 * listener set through setCallback. D-pad focus on the button stays on itself going up, right and
 * down, and setNextFocusLeftId(View) sets where it goes on the left.
 */
package com.js.subgroup;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.view.MessageDialog2;

import app.config2.AccountServiceDataParser;

public class Account_Logout extends RelativeLayout {
    TextView infoText;
    TextView logoutButton;
    private Account_Logout.LogoutListener callback = null;
    /**
     * Only the key-down of D-pad center or Enter counts as a press. The key-up and every other key
     * return false, so default handling and focus movement still run.
     */
    private final OnKeyListener keyListener = new OnKeyListener() {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        showLogoutDialog();
                        return true;
                }
            }
            return false;
        }

    };
    private Activity activity;

    public void bindAccount(Account account, Activity activity){
        this.activity = activity;
        // The base message is always shown. A greeting line with the string maskMobileNumber
        // returns and a blank line go in front of it only when the account is non-null and logged
        // in.
        String logoutString = this.getResources().getString(R.string.set_account_logout_message);
        if(account != null && account.isLogin()){
            logoutString = "您好，"+ AccountServiceDataParser.getInstance().maskMobileNumber(account)+"\n\n"+logoutString;
        }
        this.infoText.setText(logoutString);
    }

    public Account_Logout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates the layout into this view, so both findViewById calls below must come after it
        // or they would find nothing.
        View.inflate(context, R.layout.set_account_logout, this);
        this.infoText = (TextView) findViewById(R.id.txt_logout_info);
        this.logoutButton = (TextView) findViewById(R.id.login_view_account_logout_button);

        this.logoutButton.setOnKeyListener(keyListener);
        this.logoutButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(
                            View v
                    ){
                        // A touch click does not normally focus the button. Touch-mode focus is
                        // enabled just long enough to move focus onto it, then turned off again.
                        logoutButton.setFocusableInTouchMode(true);
                        logoutButton.requestFocus();
                        logoutButton.setFocusableInTouchMode(false);
                        showLogoutDialog();
                    }
                }
        );

        // Pointing up, right and down at its own id keeps D-pad focus on the button in those
        // directions. Only left leaves it, as set by setNextFocusLeftId(View).
        this.logoutButton.setNextFocusUpId(this.logoutButton.getId());
        this.logoutButton.setNextFocusRightId(this.logoutButton.getId());
        this.logoutButton.setNextFocusDownId(this.logoutButton.getId());
    }

    /**
     * Links both ways: right from the given view comes to the logout button, and left from the
     * button goes back to that view. This overload takes a View, so it does not override
     * View.setNextFocusLeftId(int).
     */
    public void setNextFocusLeftId(View view){
        view.setNextFocusRightId(this.logoutButton.getId());
        this.logoutButton.setNextFocusLeftId(view.getId());
    }

    public void setCallback(LogoutListener callback) {
        this.callback = callback;
    }

    private void showLogoutDialog() {
        final MessageDialog2 dialog = new MessageDialog2(this.getContext());
        dialog.setTitleText("您確定要登出嗎？");
        dialog.setFirstButton("是，確定登出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The listener is read when the button is confirmed, so a callback set after the
                // dialog opened is still used. With none set, confirming only closes the dialog.
                if (callback != null) { callback.onConfirm(); }
            }
        });
        dialog.setSecondButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setInitialFocus(1);
        dialog.show();
    }

    public interface LogoutListener {
        void onConfirm();
    }
}
