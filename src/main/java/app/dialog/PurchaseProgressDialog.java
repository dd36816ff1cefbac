package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import dialog.AppDialog;

/**
 * Fixed-size progress dialog that the user cannot dismiss.
 */
public class PurchaseProgressDialog extends AppDialog
{
    public PurchaseProgressDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Must precede setContentView, as with every window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(com.js.litv.home.R.layout.pcs_tvod_send_purchase_progress_dialog, null);
        setContentView(root);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) context.getResources().getDimension(com.js.litv.home.R.dimen.pcs_tvod_send_purchase_progress_dialog_width);
        params.height = (int) context.getResources().getDimension(com.js.litv.home.R.dimen.pcs_tvod_send_purchase_progress_dialog_min_height);
        getWindow().setAttributes(params);

        // Back and outside touches do not close it, so the caller must dismiss it itself.
        setCancelable(false);
    }

}
