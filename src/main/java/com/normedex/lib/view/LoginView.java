/*
 * Builds a login form by inflating a layout into this FrameLayout and keeping references to its
 * inputs, buttons, QR image and message labels. Many setters use these references without a null
 * check, so the constructor must have wired them first. Callers attach click listeners through the
 * setters, and the login listener is wrapped so it fires only when both fields hold text.
 * updateAccountInfo fills the labels, switches between a QR bitmap and the QR button, and rewires
 * left and right focus around that button. dispatchKeyEvent turns a star press into a delete
 * inside either input.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import version.VersionChecker;

public class LoginView extends FrameLayout {

	private Context context = null;
	private View rootView = null;
	private KeyboardEngEditText accountEditText = null;
	private KeyboardEngEditText passwordEditText = null;
	private Button loginButton = null;
	private Button registerButton = null;
	private TextView errorText = null;
	private Button qrCodeButton = null;
	private Button forgotButton = null;
	private ImageView qrCodeImage = null;
	private TextView accountText = null;
	private TextView passwordText = null;
	private TextView loginMessageText = null;

	/**
	 * Unlike several setters below, this has no null check, so it needs the constructor to have
	 * found the password field.
	 */
	public void clearPassword() {
		this.passwordEditText.setText("");
	}

	public void requestPasswordFocus() {
		if (passwordEditText != null) {
			passwordEditText.requestFocus();
		}
	}

	public void requestRegisterFocus() {
		if (registerButton != null) {
			registerButton.requestFocus();
		}
	}
	/**
	 * All work goes through post, so this may be called off the UI thread and returns before the
	 * views change. Both labels are cleared and the placeholder is set first, so a null or empty
	 * username or password leaves that label blank. The bitmap is shown only when txtQrcode is
	 * non-empty, and the string itself is never displayed. An exception inside the runnable is
	 * printed, and the steps after it are skipped.
	 */
	public void updateAccountInfo(final String txtQrcode, final String txtUsername, final String txtPassword , final Bitmap advimg) {
		try{
			this.post(new Runnable() {

				public void run() {
					try {
						accountText.setText("");
						passwordText.setText("");
						qrCodeImage.setImageResource(DrawableRes.qrcodePlaceholder);
						if (txtUsername!= null && !txtUsername.isEmpty()) {
							accountText.setText(txtUsername);
						}
						if (txtPassword != null && !txtPassword.isEmpty()) {
							passwordText.setText(txtPassword);
						}
						if (txtQrcode != null && !txtQrcode.isEmpty()) {
							qrCodeImage.setImageBitmap(advimg);
							qrCodeButton.setVisibility(View.GONE);//The button will not capture focus, and will not be clickable if it is gone.
						} else {
							qrCodeImage.setImageResource(DrawableRes.qrcodePlaceholder);
							qrCodeButton.setVisibility(View.VISIBLE);
						}
						// When the button shows, pressing left from any of the four controls
						// targets it, and pressing left on the button targets itself. When the
						// button is gone, its right target is the account field, while the others
						// still name its id for left.
						if (qrCodeButton.getVisibility() == View.VISIBLE) {
							qrCodeButton.setNextFocusLeftId(qrCodeButton.getId());
							accountEditText.setNextFocusLeftId(qrCodeButton.getId());
							passwordEditText.setNextFocusLeftId(qrCodeButton.getId());
							loginButton.setNextFocusLeftId(qrCodeButton.getId());
							forgotButton.setNextFocusLeftId(qrCodeButton.getId());
						} else {
							qrCodeButton.setNextFocusRightId(accountEditText.getId());
							accountEditText.setNextFocusLeftId(qrCodeButton.getId());
							passwordEditText.setNextFocusLeftId(qrCodeButton.getId());
							loginButton.setNextFocusLeftId(qrCodeButton.getId());
							forgotButton.setNextFocusLeftId(qrCodeButton.getId());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public LoginView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int resID = 0;
		resID = LayoutIds.loginView;

		if (VersionChecker.getVersion(context) != 0) {
			if (VersionChecker.getVersion(context) != 0) {
				resID = LayoutIds.loginView;
			}
		}

		// With a non-null parent, inflate attaches the layout under this view and returns this
		// view itself, so rootView refers to this FrameLayout.
		rootView = inflater.inflate(resID, this);

		// The cast needs the layout to declare the input as a KeyboardEngEditText. The hint is
		// wrapped in small tags so Html renders it smaller.
		accountEditText = (KeyboardEngEditText) this.findViewById(ResourceIds.accountInput);
		accountEditText.setInputType(KeyboardEngEditText.TYPE_ACCOUNT);
		accountEditText.setHint(Html.fromHtml("<small>" + context.getString(TipStyleIds.secondStyleId) + "</small>"));

		passwordEditText = (KeyboardEngEditText) this.findViewById(ResourceIds.passwordInput);
		passwordEditText.setInputType(KeyboardEngEditText.TYPE_PASSWORD);
		passwordEditText.setHint(Html.fromHtml("<small>" + context.getString(TipStyleIds.thirdStyleId) + "</small>"));

		loginButton = (Button) this.findViewById(ResourceIds.loginButton);
		registerButton = (Button) this.findViewById(ResourceIds.registerButton);
		this.errorText = (TextView) this.findViewById(ResourceIds.errorMessage);

		accountEditText.setNextFocusView(passwordEditText);
		passwordEditText.setNextFocusView(loginButton);

		qrCodeButton = (Button) findViewById(ResourceIds.qrcodeButton);
		forgotButton = (Button) findViewById(ResourceIds.forgotButton);

		qrCodeImage = (ImageView) this.findViewById(ResourceIds.qrcodeImage);
		accountText = (TextView) this.findViewById(ResourceIds.usernameText);
		passwordText = (TextView) this.findViewById(ResourceIds.passwordText);

		loginMessageText = (TextView) this.findViewById(ResourceIds.loginMessageText);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// keyCode holds the action here, so the check below matches only the press of the star
		// key. A star press in an empty field, or with neither field focused, falls through to
		// normal dispatch.
		int keyCode = event.getAction();
		// The star key deletes a character in a non-empty account or password field.
		if (event.getKeyCode() == KeyEvent.KEYCODE_STAR && keyCode == KeyEvent.ACTION_DOWN) {
			if (accountEditText.isFocused()) {
				if (accountEditText.getText() == null || accountEditText.getText().toString().equals("")) {
					// do nothing
				} else {
					if (keyCode == KeyEvent.ACTION_DOWN) {
						// A synthetic delete press is sent straight to the focused field.
						// Returning true keeps the star from reaching super.dispatchKeyEvent.
						accountEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					}
					return true;
				}
			} else if (passwordEditText.isFocused()) {
				if (passwordEditText.getText() == null || passwordEditText.getText().toString().equals("")) {
					// do nothing
				} else {
					if (keyCode == KeyEvent.ACTION_DOWN) {
						passwordEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					}
					return true;
				}
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Returns an empty string instead of null when there is no Editable, so callers can use equals
	 * directly.
	 */
	public String getAccountString() {
		Editable et = accountEditText.getText();
		if (et == null) {
			return "";
		}
		return et.toString();
	}

	public String getPasswordString() {
		Editable et = passwordEditText.getText();
		if (et == null) {
			return "";
		}
		return et.toString();
	}

	public void setAccountString(String accountString) {
		if (accountString != null) {
			accountEditText.setText(accountString);
		}
	}

	public void setErrorMessage(String msg) {
		errorText.setText(msg);
	}

	public void setForgotOnClickListener(OnClickListener listener) {
		forgotButton.setOnClickListener(listener);
	}

	public void setImgQrcodeBody(int res) {
		if(qrCodeImage != null)
			qrCodeImage.setImageResource(res);
	}

	/**
	 * An empty account shows an error and stops before the password is checked. The caller's
	 * listener runs only when both fields are non-empty, and a null listener is allowed.
	 */
	public void setLoginOnClickListener(final OnClickListener listener) {
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String acc = getAccountString();
				if (acc == null || acc.equals("")) {
					setErrorMessage("請輸入帳號");
					return;
				}
				String pas = getPasswordString();
				if (pas == null || pas.equals("")) {
					setErrorMessage("請輸入密碼");
					return;
				}

				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	public void setQrCodeButtonOnClickListener(OnClickListener listener) {
		if (qrCodeButton != null)
			qrCodeButton.setOnClickListener(listener);
	}

	public void setQrCodeButtonVisibility(int visibility) {
		if (qrCodeButton != null)
			qrCodeButton.setVisibility(visibility);
	}

	public void setRegisterOnClickListener(OnClickListener listener) {
		registerButton.setOnClickListener(listener);
	}

	public void setTxtLoginMessage(String message) {
		if (loginMessageText != null) {
			loginMessageText.setText(message);
		}
	}

	/**
	 * Writes into the same label that updateAccountInfo uses for the password, so the next
	 * updateAccountInfo call clears or replaces this message.
	 */
	public void setTxtQrcodeMessage(String message) {
		if (passwordText != null) {
			passwordText.setText(message);
		}
	}
}
