package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.normedex.lib.view.LitvButton;

import dialog.AppDialog;

    /**
     * Dialog asking the user to confirm a purchase, with a title, a message, an optional error
     * code and two buttons that dismiss it after running their listeners.
     */
    public class PurchaseConfirmDialog extends AppDialog
    {
        private View rootView = null;
        private TextView titleView = null;
        private TextView messageView = null;
        private TextView errorCodeView = null;
        private LitvButton negButton = null;
        private LitvButton posButton = null;

        public PurchaseConfirmDialog(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            // Must come before setContentView, because Android rejects window feature requests
            // once content has been set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the inflated layout decide how the dialog
            // looks, instead of the default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(com.js.litv.home.R.layout.pcs_tvod_purchase_confirm_dialog, null);
            setContentView(rootView);
            // The width comes from a dimension resource and the height wraps the content. The cast
            // to int drops any fractional pixel.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = (int) context.getResources().getDimension(com.js.litv.home.R.dimen.pcs_tvod_purchase_confirm_dialog_width);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);

            titleView = (TextView) rootView.findViewById(com.js.litv.home.R.id.pcs_tvod_purchase_confirm_dialog_title);
            messageView = (TextView) rootView.findViewById(com.js.litv.home.R.id.pcs_tvod_purchase_confirm_dialog_message);
            errorCodeView = (TextView) rootView.findViewById(com.js.litv.home.R.id.pcs_tvod_purchase_confirm_dialog_error_code);
            negButton = (LitvButton) rootView.findViewById(com.js.litv.home.R.id.pcs_tvod_purchase_confirm_dialog_neg_left_btn);
            posButton = (LitvButton) rootView.findViewById(com.js.litv.home.R.id.pcs_tvod_purchase_confirm_dialog_pos_right_btn);
        }

        /**
         * Null or empty input hides the view with GONE, so it takes no space, and clears any
         * earlier text.
         */
        public void setErrorCode(String errorCode){
            if(errorCode != null && !errorCode.equals("")){
                errorCodeView.setText(errorCode);
                errorCodeView.setVisibility(View.VISIBLE);
            }
            else{
                errorCodeView.setText("");
                errorCodeView.setVisibility(View.GONE);
            }
        }

        public void setMessage(String message){
            messageView.setText(message);
        }

        /**
         * The caller's listener, if any, runs before the dialog is dismissed. A null listener
         * makes the button only dismiss.
         */
        public void setNegativeButton(String message, final View.OnClickListener listener){
            negButton.setText(message);
            negButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    if(listener != null)
                        listener.onClick(view);
                    dismiss();
                }
            });
        }

        /**
         * Same contract as the negative button. It also moves focus here, so the positive button
         * starts focused.
         */
        public void setPositiveButton(String message, final View.OnClickListener listener){
            posButton.setText(message);
            posButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    if(listener != null)
                        listener.onClick(view);
                    dismiss();
                }
            });
            posButton.requestFocus();
        }

        public void setTitleText(String title){
            titleView.setText(title);
        }


    }
