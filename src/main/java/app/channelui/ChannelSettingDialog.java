/*
 * Shows a short, untitled notice with title, message and optional hint text over a transparent
 * window, then closes itself. The constructor inflates the layout and keeps the three text views,
 * the setters fill them, and show schedules its own dismissal on the main thread.
 */
package app.channelui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.res.ResIds;
import app.res.ChannelListLayouts;
import dialog.AppDialog;

public class ChannelSettingDialog extends AppDialog {
    private final String logTag = "DialogChannelSettingMes";

    private Context context = null;
    /**
     * Message and hint become visible only through their setters, while the title's visibility is
     * left as the layout defines it.
     */
    private TextView titleText = null, messageText = null, hintText = null;

    public ChannelSettingDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View layout = inflater.inflate(ChannelListLayouts.dialogChannelSetting, null);
        titleText = layout.findViewById(ResIds.channelSettingTitle);
        messageText = layout.findViewById(ResIds.channelSettingMessage);
        hintText = layout.findViewById(ResIds.channelSettingHint);

        // Back presses cannot close it, so the timed dismiss in show closes it unless other code
        // dismisses it first.
        setCancelable(false);
        setContentView(layout);
    }

    public void setHintText(String text) {
        hintText.setText(text);
        hintText.setVisibility(View.VISIBLE);
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public void setMessageText(String text) {
        messageText.setText(text);
        messageText.setVisibility(View.VISIBLE);
    }

    /**
     * Bound to the main looper so the delayed dismiss runs on the UI thread, whichever thread
     * called show.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Auto-dismisses two seconds after being shown.
    @Override
    public void show() {
        // Each call queues its own dismiss, so a second show within the two seconds is closed by
        // the earlier timer.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 2000);
        super.show();
    }

}
