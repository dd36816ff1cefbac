/*
 * Shows a setup page whose single button hands the user off to the purchase area. A click starts
 * the purchase screen through IntentLauncher, passing null as the second argument. It then
 * finishes the Activity that hosts this page. The last focused view is tracked so the host can
 * restore focus.
 */
package app.oobe2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.lib.view.LitvButton;
import app.intent.IntentLauncher;

public class GotoPurchasePage
{
    private View rootView = null;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private TextView titleText = null;
    private LitvButton purchaseButton = null;

    private View focusedView = null;

    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus)
                focusedView = v;
        }
    };

    /**
     * context must be an Activity, because navigateToPurchase casts it and calls finish on it.
     */
    public GotoPurchasePage(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        this.titleText = ((TextView)(rootView.findViewById(R.id.txt_oobe_goto_purchase_title)));
        this.titleText.setText("按下按鈕後，會引導到購買專區，謝謝");
        this.purchaseButton = ((LitvButton)(rootView.findViewById(R.id.btn_goto_purchase)));
        purchaseButton.applyThemeV2();
        bindListeners();
    }

    /**
     * The purchase screen is started first and the host Activity is finished second. Every click
     * therefore ends this page's Activity.
     */
    private void navigateToPurchase() {
        Activity activity = (Activity)this.context;
        IntentLauncher.openPurchase(activity, null);
        activity.finish();
    }

    private void bindListeners () {
        this.purchaseButton.setOnFocusChangeListener(this.focusListener);
        this.purchaseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                navigateToPurchase();
            }
        });
    }

    /**
     * Returns null until the purchase button has gained focus at least once.
     */
    public View getFocusedView()
    {
        return this.focusedView;
    }

    /**
     * Routes a left-key press on the purchase button to the view with the given id.
     */
    public void setNextFocusLeft(int id) {
        this.purchaseButton.setNextFocusLeftId(id);
    }

    public void setVisibility(int visibility) {
        this.rootView.setVisibility(visibility);
    }

}
