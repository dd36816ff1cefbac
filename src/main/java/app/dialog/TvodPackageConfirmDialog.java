/*
 * Shows a package purchase confirmation whose target, package, price and announcement texts are
 * set by callers. Both buttons only close the dialog by default. setPositiveButton replaces the
 * positive handler with one that runs the caller's listener and then closes. The setters write
 * into views resolved in initView, so they work once construction finishes.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.lib.view.LitvButton;

import dialog.AppDialog;

public class TvodPackageConfirmDialog extends AppDialog {
	private TextView targetNameText = null;
	private TextView packageNameText = null;
	private TextView priceText = null;
	private TextView packageAnnounceText = null;
	private LitvButton posRightButton = null;
	private LitvButton negLeftButton = null;

	public TvodPackageConfirmDialog(Context context) {
		super(context, R.style.alert_dialog);

		initView(context);
	}

	private void initView(Context context) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		LayoutInflater inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View contentView = inflater.inflate(R.layout.pcs_tvod_package_confirm_dialog, null);
		setContentView(contentView);

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = (int) context.getResources()
				.getDimension(R.dimen.pcs_tvod_package_confirm_dialog_width);
		layoutParams.height = (int) context.getResources()
				.getDimension(R.dimen.pcs_tvod_package_confirm_dialog_min_height);
		getWindow().setAttributes(layoutParams);

		targetNameText = (TextView) contentView
				.findViewById(R.id.pcs_tvod_package_confirm_dialog_target_name_value);
		packageNameText = (TextView) contentView.findViewById(R.id.pcs_tvod_package_confirm_dialog_package_value);
		priceText = (TextView) contentView.findViewById(R.id.pcs_tvod_package_confirm_dialog_price_value);
		posRightButton = (LitvButton) contentView.findViewById(R.id.pcs_tvod_package_confirm_dialog_pos_right_btn);
		negLeftButton = (LitvButton) contentView.findViewById(R.id.pcs_tvod_package_confirm_dialog_neg_left_btn);
		packageAnnounceText = (TextView) contentView.findViewById(R.id.pcs_tvod_package_comfirm_dialog_package_announce);

		// Until setPositiveButton is called, the positive button behaves exactly like the negative
		// one.
		posRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		negLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// The positive button gets initial focus.
		posRightButton.requestFocus();
	}

	/**
	 * onClickListener must be non-null; it runs before dismiss, so the dialog is still showing
	 * while it executes.
	 */
	public void setPositiveButton(String buttonText, final View.OnClickListener onClickListener) {
		posRightButton.setText(buttonText);
		posRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickListener.onClick(v);
				TvodPackageConfirmDialog.this.dismiss();
			}
		});
	}

	public void setPackageAnnounce(String announce) {
		packageAnnounceText.setText(announce);
	}

	public void setPackageName(String packageName) {
		packageNameText.setText(packageName);
	}

	public void setPrice(String price) {
		priceText.setText(price);
	}

	public void setTargetName(String targetName) {
		targetNameText.setText(targetName);
	}
}
