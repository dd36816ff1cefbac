package ui.dialog;

import android.content.Context;
import android.view.View;

import com.js.litv.home.R;
import com.normedex.lib.view.MessageDialog;

/**
 * The alert a settings panel shows when the network is down: the network message and one
 * confirm button, which closes it and tells callback.
 */
public class SetTypeDialog {

    public interface AlertCallback {
        void onConfirm();
    }

    public AlertCallback callback = null;
    private Context context = null;
    private MessageDialog dialog = null;

    public void createDialog(Context context) {
        this.context = context;
    }

    public void showDialog() {
        if (dialog != null && dialog.isShowing())
            return;
        // MessageDialog can't be reused after a dismissing click, so each alert gets a new one.
        dialog = new MessageDialog(context, null);
        dialog.setContentText(context.getString(R.string.network_not_available));
        dialog.setFirstButton(context.getString(R.string.set_type_dialog_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null)
                    callback.onConfirm();
            }
        });
        dialog.show();
    }
}
