/*
 * Setting page placed in the purchase area's content frame. It shows version, MAC address and a
 * passcode, with a progress bar shown from attachment until the passcode arrives.
 */
package app.purchase.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.js.litv.home.R;
import com.js.litv.purchase.face.PurchaseActivity;

public class PurchaseSettingView extends FrameLayout {
	
	private final String logTag = "JSPurchase(Setting)";
	
	private PurchaseActivity activity = null;
	private View rootView = null;
	private TextView versionText = null;
	private TextView macText = null;
	private TextView passcodeText = null;
	private ProgressBar loadingBar = null;
	private PurchaseArea owner = null;
	
	public PurchaseSettingView( PurchaseActivity activity , PurchaseArea owner ) {
		super( activity );
		this.activity = activity;
		this.owner = owner;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		this.rootView = inflater.inflate( R.layout.pcs_purchase_content_setting , this );
		
		this.bindViews();
	}
	
	private void bindViews() {
		this.versionText = (TextView)this.rootView.findViewById(R.id.purhcase_setting_version_number);
		this.macText = (TextView)this.rootView.findViewById(R.id.purhcase_setting_mac_address);
		this.passcodeText = (TextView)this.rootView.findViewById(R.id.purhcase_setting_passcode);
		this.loadingBar = (ProgressBar)this.rootView.findViewById(R.id.purchase_setting_pb_loading);
	}
	
	public void setVersionAndMac( String version, String mac ) {
		this.versionText.setText(version);
		this.macText.setText(mac);
	}
	
	/**
	 * Hiding the loading bar here is the only thing that ends the loading state.
	 */
	public void setSettingPasscode( final String code ) {
		this.passcodeText.setText( code );
		this.loadingBar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Attaching turns the loading bar on, so setSettingPasscode must run afterwards for it to
	 * disappear. The old parent is emptied first, because addView rejects a view that still has a
	 * parent.
	 */
	public void setParentView(final ViewGroup parent) {
		this.loadingBar.setVisibility(View.VISIBLE);
		
		if (parent.getChildCount() > 0) {
			parent.removeAllViews();
		}

		if (this.getParent() != null) {
			((ViewGroup) this.getParent()).removeAllViews();
		}
		
		parent.addView(this);
	}
}
