/*
 * Shows a parental-control rating picker with six radio buttons for the ages -1, 0, 6, 12, 15 and
 * 18, and keeps it in step with ParentalControlHandler for the current account. A click writes the
 * chosen age for the account and highlights that button. refreshStatus reads the stored age back,
 * checks the matching button, and dims the status area when parental control is off.
 * getDefaultFocusView and setNextFocusLeftId let the host screen move focus into and out of the
 * buttons. When the dialog's confirm fires, the host is told through RatingChangeListener.
 */
package com.js.parent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.lib.data.parentalcontrol.ParentalControlHandler;
import com.normedex.lib.utils.Log;

import app.session2.AccountHolder;
import app.session2.NetworkChecker;

import ui.dialog.SetTypeDialog;

public class Rating_Setup extends RelativeLayout implements SetTypeDialog.AlertCallback {

    private RadioGroup ratingGroup;
    private RadioButton minusOneButton;
    private RadioButton zeroButton;
    private RadioButton sixButton;
    private RadioButton twelveButton;
    private RadioButton fifteenButton;
    private RadioButton eighteenButton;
    /**
     * Must be assigned by the host before onConfirm can run, since onConfirm calls refresh on it
     * with no null check.
     */
    public RatingChangeListener listener;
    /**
     * Created in initView with this view as its callback, so its confirm action lands in
     * onConfirm.
     */
    SetTypeDialog presenter = new SetTypeDialog();
    NetworkChecker helper;
    // title
    private TextView titleText;
    /**
     * Its alpha marks whether parental control is on: 1 when enabled, 0.35 when disabled, set in
     * refreshStatus.
     */
    private LinearLayout statusArea;

    /**
     * 按鈕點擊事件
     */

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        // Checks the tapped button first, then saves its age, so the radio mark shows even before
        // the handler call returns.
        @Override
        public void onClick(View v) {

            // 取消之前選取標記
            ratingGroup.clearCheck();
            // 選取目前目標
            ratingGroup.check(v.getId());
            // 更新
            ratingGroup.postInvalidate();
            // 按鈕id
            RadioButton btn = null;
            // 帳號id
            String accountId = AccountHolder.getInstance().getAccount().getAccountId();
            // Maps the tapped button id to its age. For example, tapping rBtn_rating_12 stores 12
            // for the account and paints twelveButton orange. Any other id returns at default,
            // with no write and no recolor, though the group has already been checked to that id.
            switch (v.getId()) {
                case R.id.rBtn_rating_minus_1:
                    ParentalControlHandler.getInstance().setRatingAge(accountId, -1);
                    btn = minusOneButton;
                    break;
                case R.id.rBtn_rating_0:
                    ParentalControlHandler.getInstance().setRatingAge(accountId, 0);
                    btn = zeroButton;
                    break;
                case R.id.rBtn_rating_6:
                    ParentalControlHandler.getInstance().setRatingAge(accountId, 6);
                    btn = sixButton;
                    break;
                case R.id.rBtn_rating_12:
                    ParentalControlHandler.getInstance().setRatingAge(accountId, 12);
                    btn = twelveButton;
                    break;
                case R.id.rBtn_rating_15:
                    ParentalControlHandler.getInstance().setRatingAge(accountId, 15);
                    btn = fifteenButton;
                    break;
                case R.id.rBtn_rating_18:
                    ParentalControlHandler.getInstance().setRatingAge(accountId, 18);
                    btn = eighteenButton;
                    break;
                default:
                    return;
            }
            // btn is never null here, because the default branch returned early.
            setSelectedStatus(btn);
        }
    };
    /**
     * Shared by all six buttons. Back moves focus to the nearest view on the left and returns
     * true, so the Back key does not reach the host. This runs for both key-down and key-up
     * events.
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    View leftView = v.focusSearch(FOCUS_LEFT);
                    leftView.requestFocus();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * 绑定視图
     */
    private void bindViews() {
        // 狀態區
        statusArea = (LinearLayout) findViewById(R.id.layout_status_area);
        // 標題
        titleText = (TextView) findViewById(R.id.txt_rating_setup_title);
        // These ids must exist in the set_rating_setup layout, which initView inflates before this
        // runs.
        ratingGroup = (RadioGroup) findViewById(R.id.rgroup_manager_rating);
        minusOneButton = (RadioButton) findViewById(R.id.rBtn_rating_minus_1);
        zeroButton = (RadioButton) findViewById(R.id.rBtn_rating_0);
        sixButton = (RadioButton) findViewById(R.id.rBtn_rating_6);
        twelveButton = (RadioButton) findViewById(R.id.rBtn_rating_12);
        fifteenButton = (RadioButton) findViewById(R.id.rBtn_rating_15);
        eighteenButton = (RadioButton) findViewById(R.id.rBtn_rating_18);

        minusOneButton.setOnClickListener(clickListener);
        zeroButton.setOnClickListener(clickListener);
        sixButton.setOnClickListener(clickListener);
        twelveButton.setOnClickListener(clickListener);
        fifteenButton.setOnClickListener(clickListener);
        eighteenButton.setOnClickListener(clickListener);
        minusOneButton.setOnKeyListener(keyListener);
        zeroButton.setOnKeyListener(keyListener);
        sixButton.setOnKeyListener(keyListener);
        twelveButton.setOnKeyListener(keyListener);
        fifteenButton.setOnKeyListener(keyListener);
        eighteenButton.setOnKeyListener(keyListener);
    }

    /**
     * 初始化
     */
    private void initView(Context context) {
        // Must come before bindViews, because findViewById only searches children that are already
        // inflated.
        inflate(context, R.layout.set_rating_setup, this);
        helper = new NetworkChecker(context);
        // The callback is set before createDialog, so the dialog has its target when it is built.
        presenter.callback = this;
        presenter.createDialog(context);
        bindViews();
    }

    /**
     * 依照分級年齡選取對應按鈕
     */
    private void checkRatingButton(int rating) {
        // 清除選取
        ratingGroup.clearCheck();
        // Stays null for an age outside the six known values. Then the group is left with nothing
        // checked and the text colors keep their last state.
        RadioButton btn = null;
        switch (rating) {
            case 0:// 0 歲
                ratingGroup.check(R.id.rBtn_rating_0);
                btn = zeroButton;
                break;
            case 6:// 6 歲
                ratingGroup.check(R.id.rBtn_rating_6);
                btn = sixButton;
                break;
            case 12:// 12 歲
                ratingGroup.check(R.id.rBtn_rating_12);
                btn = twelveButton;
                break;
            case 15:// 15 歲
                ratingGroup.check(R.id.rBtn_rating_15);
                btn = fifteenButton;
                break;
            case 18:// 18 歲
                ratingGroup.check(R.id.rBtn_rating_18);
                btn = eighteenButton;
                break;
            case -1:
                ratingGroup.check(R.id.rBtn_rating_minus_1);
                btn = minusOneButton;
                break;
            default:
                break;
        }
        if (btn != null) {
            setSelectedStatus(btn);
        }
        // Redraws the group after the check change.
        ratingGroup.postInvalidate();
    }

    @Override
    public void onConfirm() {
        // Forwards the dialog's confirm to the host.
        listener.refresh();
    }

    /**
     * Rebuilds the UI from stored state. The checked button comes from the saved age, then the
     * title text and the status area alpha come from the enabled flag.
     */
    public void refreshStatus() {
        checkRatingButton(ParentalControlHandler.getInstance().getRatingAge(
                AccountHolder.getInstance().getAccount().getAccountId()));
        if (ParentalControlHandler.getInstance().isParentalControlEnabled(
                AccountHolder.getInstance().getAccount().getAccountId())) {
            // titleText is checked for null because the layout may lack that view. statusArea is
            // not checked the same way.
            if (titleText != null) {
                titleText.setText(getResources().getString(R.string.set_rating_str1));
            }
            statusArea.setAlpha(1);
        } else {
            if (titleText != null) {
                titleText.setText(getResources().getString(R.string.set_rating_str1_1));
            }
            statusArea.setAlpha((float) 0.35);
        }
    }

    /**
     * This is the XML-inflation constructor, and all setup happens in initView.
     */
    public Rating_Setup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Returns the button for the stored age. Unknown ages fall back to minusOneButton, unlike
     * checkRatingButton, which checks nothing for them.
     */
    private View getDefaultRatingView() {
        int rating = ParentalControlHandler.getInstance().getRatingAge(
                AccountHolder.getInstance().getAccount().getAccountId());
        switch (rating) {
            case 0:// 0 歲
                return zeroButton;
            case 6:// 6 歲
                return sixButton;
            case 12:// 12 歲
                return twelveButton;
            case 15:// 15 歲
                return fifteenButton;
            case 18:// 18 歲
                return eighteenButton;
            case -1:
                return minusOneButton;
            default:
                return minusOneButton;
        }
    }

    /**
     * Resets all six buttons to white and then paints btn orange, so only one label is highlighted
     * at a time. btn must be non-null.
     */
    private void setSelectedStatus(RadioButton btn) {

        minusOneButton.setTextColor(getResources().getColor(R.color.set_litv_white));
        zeroButton.setTextColor(getResources().getColor(R.color.set_litv_white));
        sixButton.setTextColor(getResources().getColor(R.color.set_litv_white));
        twelveButton.setTextColor(getResources().getColor(R.color.set_litv_white));
        fifteenButton.setTextColor(getResources().getColor(R.color.set_litv_white));
        eighteenButton.setTextColor(getResources().getColor(R.color.set_litv_white));
        btn.setTextColor(getResources().getColor(R.color.set_litvorange));

    }

    /**
     * Returns the id of the stored rating's button while parental control is on, and -1 otherwise.
     * The log line looks up the rating view even when control is off.
     */
    public int getDefaultFocusView() {
        boolean isParentalControlEnabled = ParentalControlHandler.getInstance().isParentalControlEnabled(
                AccountHolder.getInstance().getAccount().getAccountId());
        Log.e("tgc", "getDefaultFocusView : " + getDefaultRatingView().getId());
        if (isParentalControlEnabled) {
            return getDefaultRatingView().getId();
        } else {
            return -1;
        }
    }

    /**
     * Applies the id to each of the six buttons, not to this layout, so pressing Left from any
     * rating moves to the given view.
     */
    @Override
    public void setNextFocusLeftId(int id) {
        minusOneButton.setNextFocusLeftId(id);
        zeroButton.setNextFocusLeftId(id);
        sixButton.setNextFocusLeftId(id);
        twelveButton.setNextFocusLeftId(id);
        fifteenButton.setNextFocusLeftId(id);
        eighteenButton.setNextFocusLeftId(id);
    }

    /**
     * The host implements this to be notified when the dialog is confirmed.
     */
    public interface RatingChangeListener {
        public void refresh();
    }
}
