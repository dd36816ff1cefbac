/*
 * A settings panel for picking one playback bitrate for live channels and one for VOD, then saving
 * both with an OK button. init inflates one of two layouts, binds the radio buttons and wires the
 * listeners. restoreSelection reads the stored values through FakeResolutionSetting, replays a
 * click on the matching button, and hides the high and low options unless one of them was the
 * stored choice. The shared click listeners keep channelSetting and vodSetting in step with the
 * checked button. OK writes each non-null value back under data type 0 or 1, then shows a
 * confirmation dialog.
 */
package com.js.subgroup;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.js.litv.home.R;
import com.normedex.lib.view.SingleButtonDialog;

import version.VersionChecker;

import app.config2.FakeResolutionSetting;

public class Bitrate_Info extends RelativeLayout {

    private RadioGroup channelGroup;
    private RadioGroup vodGroup;
    private RadioButton channel1080pButton;
    private RadioButton channel720pButton;
    private RadioButton channel480pButton;
    private RadioButton channel360pButton;
    private RadioButton channelHighButton;
    private RadioButton channelLowButton;
    private RadioButton vod1080pButton;
    private RadioButton vod720pButton;
    private RadioButton vod480pButton;
    private RadioButton vod360pButton;
    private RadioButton vodHighButton;
    private RadioButton vodLowButton;
    private Context context;
    private String channelSetting = "";
    /**
     * All six channel buttons share this listener, and restoreSelection also calls it directly. It
     * clears the group, then checks the clicked id so only that button stays checked, and maps the
     * id to the label stored later. For example, clicking rBtn_channel_720p sets channelSetting to
     * "720p".
     */
    private final View.OnClickListener channelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            channelGroup.clearCheck();
            channelGroup.check(v.getId());

            switch (v.getId()) {
                case R.id.rBtn_channel_1080p:
                    channelSetting = "1080p";
                    break;
                case R.id.rBtn_channel_720p:
                    channelSetting = "720p";
                    break;
                case R.id.rBtn_channel_480p:
                    channelSetting = "480p";
                    break;
                case R.id.rBtn_channel_360p:
                    channelSetting = "360p";
                    break;
                case R.id.rBtn_channel_high:
                    channelSetting = "最高畫質";
                    break;
                case R.id.rBtn_channel_low:
                    channelSetting = "最低畫質";
                    break;
                // Any other view id leaves channelSetting unchanged and only shows a short toast.
                default:
                    Toast.makeText(getContext(), "channel Someting error", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    private String vodSetting = "";
    /**
     * Same mapping as channelClickListener, but for the VOD group and vodSetting.
     */
    private final View.OnClickListener vodClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            vodGroup.clearCheck();
            vodGroup.check(v.getId());

            switch (v.getId()) {
                case R.id.rBtn_vod_1080p:
                    vodSetting = "1080p";
                    break;
                case R.id.rBtn_vod_720p:
                    vodSetting = "720p";
                    break;
                case R.id.rBtn_vod_480p:
                    vodSetting = "480p";
                    break;
                case R.id.rBtn_vod_360p:
                    vodSetting = "360p";
                    break;
                case R.id.rBtn_vod_high:
                    vodSetting = "最高畫質";
                    break;
                case R.id.rBtn_vod_low:
                    vodSetting = "最低畫質";
                    break;
                default:
                    Toast.makeText(getContext(), "vod Someting error", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Only restoreSelection resets and sets these flags. They tell applyVisibilityAndFocus whether
     * the stored value was the high or the low option.
     */
    private boolean channelHighSelected = false;
    private boolean channelLowSelected = false;
    private boolean vodHighSelected = false;
    private boolean vodLowSelected = false;
    private Button okButton;
    private LinearLayout itemLayout;

    public void init(Context context) {
        this.context = context;

        // Layout version 0 uses the original layout and any other value uses the v2 layout. Both
        // must define the ids that bindViews looks up.
        if (VersionChecker.getLayoutVersion(context) == 0) {
            View.inflate(context, R.layout.set_bitrate_info, this);
        } else {
            VersionChecker.getLayoutVersion(context);
            View.inflate(context, R.layout.set_bitrate_info_v2, this);
        }

        float density = this.getResources().getDisplayMetrics().density;
        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        if(density != 2.0f || screenWidth != 1920 || screenHeight != 1080){
            float scaledDensity = this.getResources().getDisplayMetrics().scaledDensity;
        }

        this.itemLayout = (LinearLayout)this.findViewById(R.id.layout_item);

        // bindViews must run before setListeners, which uses every button it fetched.
        bindViews();
        setListeners();
    }

    /**
     * Needs init to have run so the buttons exist. Both settings first take the raw stored values,
     * then a null or empty value becomes null, so OK skips saving that type. For example, a stored
     * channel value of "" leaves channelSetting null and replays no click.
     */
    public void restoreSelection() {
        // data type 0: live channel, 1: VOD
        String tempChannel = FakeResolutionSetting.getLastBitrate(getContext(), 0);
        String tempVod = FakeResolutionSetting.getLastBitrate(getContext(), 1);
        channelSetting = tempChannel;
        vodSetting = tempVod;
        channelHighSelected = false;
        channelLowSelected = false;
        if (tempChannel == null || tempChannel.equalsIgnoreCase("")) {
            channelSetting = null;
        } else {
            // A recognised value replays the click listener on its button, which checks it and
            // sets channelSetting to the same label. A value matching none of the six stays in
            // channelSetting as read, and this call checks no button.
            if (tempChannel.equalsIgnoreCase("1080p")) {
                channelClickListener.onClick(channel1080pButton);
            } else if (tempChannel.equalsIgnoreCase("720p")) {
                channelClickListener.onClick(channel720pButton);
            } else if (tempChannel.equalsIgnoreCase("480p")) {
                channelClickListener.onClick(channel480pButton);
            } else if (tempChannel.equalsIgnoreCase("360p")) {
                channelClickListener.onClick(channel360pButton);
            } else if (tempChannel.equalsIgnoreCase("最高畫質")) {
                // The flag is set before the replayed click, so applyVisibilityAndFocus below
                // shows this otherwise hidden button.
                channelHighSelected = true;
                channelClickListener.onClick(channelHighButton);
            } else if (tempChannel.equalsIgnoreCase("最低畫質")) {
                channelLowSelected = true;
                channelClickListener.onClick(channelLowButton);
            }
        }

        // Runs for null and unknown values too. Then both flags are false and both the channel
        // high and low buttons are hidden.
        applyVisibilityAndFocus(channelHighSelected, channelLowSelected, channelHighButton, channelLowButton);

        vodHighSelected = false;
        vodLowSelected = false;

        // The VOD pass repeats the channel logic with its own flags, buttons and listener.
        if (tempVod == null || tempVod.equalsIgnoreCase("")) {
            vodSetting = null;
        } else {
            if (tempVod.equalsIgnoreCase("1080p")) {
                vodClickListener.onClick(vod1080pButton);
            } else if (tempVod.equalsIgnoreCase("720p")) {
                vodClickListener.onClick(vod720pButton);
            } else if (tempVod.equalsIgnoreCase("480p")) {
                vodClickListener.onClick(vod480pButton);
            } else if (tempVod.equalsIgnoreCase("360p")) {
                vodClickListener.onClick(vod360pButton);
            } else if (tempVod.equalsIgnoreCase("最高畫質")) {
                vodHighSelected = true;
                vodClickListener.onClick(vodHighButton);
            } else if (tempVod.equalsIgnoreCase("最低畫質")) {
                vodLowSelected = true;
                vodClickListener.onClick(vodLowButton);
            }
        }

        applyVisibilityAndFocus(vodHighSelected, vodLowSelected, vodHighButton, vodLowButton);
    }

    public Bitrate_Info(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void bindViews() {
        okButton = (Button) findViewById(R.id.set_bitrate_btnOK);
        channelGroup = (RadioGroup) findViewById(R.id.rgroup_channel);
        vodGroup = (RadioGroup) findViewById(R.id.rgroup_vod);

        channel1080pButton = (RadioButton) findViewById(R.id.rBtn_channel_1080p);
        channel720pButton = (RadioButton) findViewById(R.id.rBtn_channel_720p);
        channel480pButton = (RadioButton) findViewById(R.id.rBtn_channel_480p);
        channel360pButton = (RadioButton) findViewById(R.id.rBtn_channel_360p);
        channelHighButton = (RadioButton) findViewById(R.id.rBtn_channel_high);
        channelLowButton = (RadioButton) findViewById(R.id.rBtn_channel_low);
        vod1080pButton = (RadioButton) findViewById(R.id.rBtn_vod_1080p);
        vod720pButton = (RadioButton) findViewById(R.id.rBtn_vod_720p);
        vod480pButton = (RadioButton) findViewById(R.id.rBtn_vod_480p);
        vod360pButton = (RadioButton) findViewById(R.id.rBtn_vod_360p);
        vodHighButton = (RadioButton) findViewById(R.id.rBtn_vod_high);
        vodLowButton = (RadioButton) findViewById(R.id.rBtn_vod_low);
    }

    /**
     * Focus starts on the channel 1080p button, which applyVisibilityAndFocus never hides.
     */
    public View getDefaultFocusView() {
        return channel1080pButton;
    }

    /**
     * topView and bottomView are the high and low buttons of one group. Each is VISIBLE only when
     * its flag is true, otherwise GONE. The group is told apart by comparing topView with
     * channelHighButton or vodHighButton.
     */
    private void applyVisibilityAndFocus(boolean isTopSelected, boolean isBottomSelected, View topView, View bottomView) {
        // Set visibility
        topView.setVisibility(isTopSelected ? VISIBLE : GONE);
        bottomView.setVisibility(isBottomSelected ? VISIBLE : GONE);

        // Set focus chain
        if (!isTopSelected && !isBottomSelected && topView == channelHighButton) {
            channel1080pButton.setNextFocusDownId(vod1080pButton.getId());
            channel720pButton.setNextFocusDownId(vod720pButton.getId());
            channel480pButton.setNextFocusDownId(vod480pButton.getId());
            channel360pButton.setNextFocusDownId(vod360pButton.getId());

            vod1080pButton.setNextFocusUpId(channel1080pButton.getId());
            vod720pButton.setNextFocusUpId(channel720pButton.getId());
            vod480pButton.setNextFocusUpId(channel480pButton.getId());
            vod360pButton.setNextFocusUpId(channel360pButton.getId());
        } else if (!isTopSelected && !isBottomSelected && topView == vodHighButton) {
            vod1080pButton.setNextFocusDownId(okButton.getId());
            vod720pButton.setNextFocusDownId(okButton.getId());
            vod480pButton.setNextFocusDownId(okButton.getId());
            vod360pButton.setNextFocusDownId(okButton.getId());
            okButton.setNextFocusUpId(vod1080pButton.getId());
        }
    }

    /**
     * Only okButton is null-checked here. The lines below assume every radio button and okButton
     * exist in the inflated layout.
     */
    private void setListeners() {
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null setting is not written, so that type keeps its earlier stored value.
                    // The dialog is shown either way.
                    if (channelSetting != null) {
                        FakeResolutionSetting.setResolution(getContext(), channelSetting, 0);
                    }
                    if (vodSetting != null) {
                        FakeResolutionSetting.setResolution(getContext(), vodSetting, 1);
                    }
                    showSavedDialog();
                }
            });
        }

        channel1080pButton.setOnClickListener(channelClickListener);
        channel720pButton.setOnClickListener(channelClickListener);
        channel480pButton.setOnClickListener(channelClickListener);
        channel360pButton.setOnClickListener(channelClickListener);
        channelHighButton.setOnClickListener(channelClickListener);
        channelLowButton.setOnClickListener(channelClickListener);
        // From either visible extra channel button, down leads to the first VOD button.
        channelHighButton.setNextFocusDownId(vod1080pButton.getId());
        channelLowButton.setNextFocusDownId(vod1080pButton.getId());

        vod1080pButton.setOnClickListener(vodClickListener);
        vod720pButton.setOnClickListener(vodClickListener);
        vod480pButton.setOnClickListener(vodClickListener);
        vod360pButton.setOnClickListener(vodClickListener);
        vodHighButton.setOnClickListener(vodClickListener);
        vodLowButton.setOnClickListener(vodClickListener);
        // From either visible extra VOD button, down leads to OK.
        vodHighButton.setNextFocusDownId(okButton.getId());
        vodLowButton.setNextFocusDownId(okButton.getId());
    }

    /**
     * The dialog only dismisses itself. The values were already written before it opens.
     */
    private void showSavedDialog() {
        final SingleButtonDialog dialog = new SingleButtonDialog(getContext());
        dialog.setMessage("設定完成");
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
        dialog.show();
    }

    /**
     * Sets the left link on the first button of each row, both extra buttons and OK, so D-pad left
     * from them goes to the given id.
     */
    @Override
    public void setNextFocusLeftId(int id) {
        channel1080pButton.setNextFocusLeftId(id);
        vod1080pButton.setNextFocusLeftId(id);
        okButton.setNextFocusLeftId(id);
        channelHighButton.setNextFocusLeftId(id);
        vodHighButton.setNextFocusLeftId(id);
        channelLowButton.setNextFocusLeftId(id);
        vodLowButton.setNextFocusLeftId(id);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
