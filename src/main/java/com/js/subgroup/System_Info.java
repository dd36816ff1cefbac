/*
 * Shows the device model, a certificate number and a content security level, and passes its two
 * button clicks to a SystemInfoListener. The constructor inflates the layout and calls bindViews,
 * which looks up the views and sets the click handlers; the setters rely on those lookups. Clicks
 * made while no listener is set do nothing.
 */
package com.js.subgroup;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.LitvButtonV3;

import app.config.BuildInfo;

public class System_Info extends RelativeLayout {
	public SystemInfoListener listener;

	public interface SystemInfoListener {
		public void onResetData();
		public void onCheckArma();
	}


	public void setDeviceInfo(String modelName, String armaCertNo, String armaContentSecurityLV) {
		modelText.setText(modelName);
		// From API level R on, unless BuildInfo reports a cable build, both passed values are
		// replaced by one fixed text, which also keeps the detail row visible.
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.R && !BuildInfo.isCable()) {
			armaCertNo = "無法取得";
			armaContentSecurityLV = "無法取得";
		}
		versionText.setText(armaCertNo);
		detailText.setText(armaContentSecurityLV);

		// An empty security level hides both the value and its label; a non-empty one shows them
		// again.
		if (armaContentSecurityLV.equalsIgnoreCase("")) {
			detailText.setVisibility(INVISIBLE);
			detailLabel.setVisibility(INVISIBLE);
		} else {
			detailText.setVisibility(VISIBLE);
			detailLabel.setVisibility(VISIBLE);
		}
	}

	/**
	 * Links the given view to check-arma when that button is visible, else to reset-data, in both
	 * directions.
	 */
	public void setNextFocusLeftId(View leftView) {
		if (checkArmaButton.getVisibility() == VISIBLE) {
			leftView.setNextFocusRightId(checkArmaButton.getId());
			checkArmaButton.setNextFocusLeftId(leftView.getId());
		} else {
			leftView.setNextFocusRightId(resetDataButton.getId());
			resetDataButton.setNextFocusLeftId(leftView.getId());
		}
	}

	public void bindViews() {
		modelText = (TextView) findViewById(R.id.TextView05);
		versionText = (TextView) findViewById(R.id.TextView06);
		detailText = (TextView) findViewById(R.id.TextView07);
		detailLabel = (TextView) findViewById(R.id.TextView03);
		thirdPartyText = (TextView) findViewById(R.id.txt_third_party_data);
		checkArmaButton = (LitvButtonV3) findViewById(R.id.btn_check_arma);
		resetDataButton = (LitvButtonV3) findViewById(R.id.btn_reset_app_data);
		
		checkArmaButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onCheckArma();
				}

			}
		});
		
		resetDataButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onResetData();
				}
			}
		});
	}

	public void setThirdPartyData(String thirdPartyData) {
		Log.e("System_Info", "serThirdPartyData:" + thirdPartyData);
		// Skips the update when the view was not found in the layout.
		if (null != thirdPartyText) {
			Log.e("System_Info", "serThirdPartyData != null, " + thirdPartyData);

			thirdPartyText.setText(thirdPartyData);
		}
	}
	
	LitvButtonV3 resetDataButton;
	LitvButtonV3 checkArmaButton;
	TextView modelText;
	TextView versionText;
	TextView thirdPartyText;
	TextView detailText;
	TextView detailLabel;

	public System_Info(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.set_system_info, this);
		bindViews();
	}
	
	@Override
	public void setVisibility(int visibility){
		super.setVisibility(visibility);
	}
}
