/*
 * Shows a web page full-screen in a WebView and lets that page's JavaScript call back into the
 * app. onCreate configures the view, takes the URL from an intent extra or falls back to the
 * default, and loads it. The progress bar stays visible until a page finishes loading. The
 * JsBridge object, exposed as NativeInterface, lets the page close the activity, open a URI in
 * another app, show a toast or read the version code. SSL errors always cancel the load, and on
 * older Android versions the reason is logged first.
 */
package com.normedex.home.promo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.js.litv.home.R;
import com.normedex.lib.utils.Log;
import com.normedex.lib.view.ToastHelper;

import app.config.BuildInfo;
import display.DisplayActivity;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class WebviewActivity extends DisplayActivity {
	private WebView webView;
	private Context context;
	private ProgressBar progressBar;
	// Default address, replaced when the launching intent carries extra_key_target_url.
	private String url = "https://home.example";
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("WebviewActivity", "onCreate");
		setContentView(R.layout.promo_webview);
		context = this;

		progressBar=(ProgressBar)findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.VISIBLE);//Set Progress Bar Visible


		webView = (WebView) findViewById(R.id.webview1);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		webView.setBackgroundColor(Color.TRANSPARENT);
		settings.setDisplayZoomControls(false);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setSaveFormData(false);

		settings.setLoadWithOverviewMode(true);
		// Together with overview mode, this lays the page out at its viewport width and zooms it
		// out to fit the screen.
		settings.setUseWideViewPort(true);
		// Passing true also deletes the disk cache, so each launch fetches the page afresh.
		webView.clearCache(true);

		webView.setWebViewClient(webViewClient);

		webView.setWebChromeClient(webChromeClient);

		//bind Java & JS
		JsBridge bridge = new JsBridge(this);
		// The page reaches the bridge as window.NativeInterface. On Android 4.2 and later, only
		// methods marked @JavascriptInterface can be called from JavaScript.
		webView.addJavascriptInterface(bridge, "NativeInterface");

		if (getIntent().hasExtra("extra_key_target_url")) {
			url = getIntent().getExtras().getString("extra_key_target_url");
		}
		webView.loadUrl(url);

	}


	/**
	 * Opens the given URI with an ACTION_VIEW intent in a new task.
	 *
	 * @param uri
	 * @param bundle optional extras for the intent
	 */
	private void openUri(String uri, Bundle bundle) {
		String webURL = uri;
		Uri web_uri = Uri.parse(webURL);
		Intent chromeIntent = new Intent(Intent.ACTION_VIEW, web_uri);
		// Starts the target in its own task rather than on top of this one.
		chromeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (bundle != null) {
			chromeIntent.putExtras(bundle);
		}
		startActivity(chromeIntent);
	}
	
	private final WebViewClient webViewClient = new WebViewClient() {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.e("WebviewActivity", url);
			// Runs after every page load, including links followed inside the view. Nothing sets
			// the bar visible again, so once hidden it stays hidden.
			progressBar.setVisibility(View.GONE);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				android.net.http.SslError error) {
			// Above KitKat (API 19), the default handler cancels the load. On API 19 and below,
			// the specific reason is logged first; for example, SSL_EXPIRED logs "The certificate
			// has expired.", while any other error code logs nothing before the load is cancelled.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				super.onReceivedSslError(view, handler, error);
			} else {

				String message = "SSL Certificate error.";

				switch (error.getPrimaryError()) {

					case SslError.SSL_UNTRUSTED:

						message = "SslError : The certificate authority is not trusted.";

						Log.j("WebviewActivity", message);

						break;

					case SslError.SSL_EXPIRED:

						message = "SslError : The certificate has expired.";

						Log.j("WebviewActivity", message);

						break;

					case SslError.SSL_IDMISMATCH:

						message = "The certificate Hostname mismatch.";

						Log.j("WebviewActivity", message);

						break;

					case SslError.SSL_NOTYETVALID:

						message = "The certificate is not yet valid.";

						Log.j("WebviewActivity", message);

						break;

				}

				// Do not load pages whose certificate could not be verified
				handler.cancel();
			}

		}
		
	};
	
	
	private final WebChromeClient webChromeClient = new WebChromeClient() {
    	@Override
    	public void onCloseWindow(WebView window) {    	   
    		super.onCloseWindow(window);
    		Log.e("WebviewActivity", "onCloseWindow");
    	}
		
    	@Override
    	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    		if (consoleMessage != null) { 
    			 Log.e( "WebviewActivity", "consoleMessage message: "+consoleMessage.message()); 
    			 Log.e( "WebviewActivity", "consoleMessage sourceId:"+consoleMessage.sourceId());  			
				// The browser prints this message when the page calls window.close on a window it
				// did not open. Here it is only logged.
				if (consoleMessage.message().contains("Scripts may close only the windows that were opened by")) { 
					Log.e( "WebviewActivity", "consoleMessage onCloseWindow"); 
	           }	    		        		
			}
    		return super.onConsoleMessage(consoleMessage);
    	}    
    	
    	@Override
    	public void onRequestFocus(WebView view) {
    		super.onRequestFocus(view);    		
		}  
    	
    };
	
	
    // Methods called from JavaScript run on a WebView background thread, not the UI thread, and
    // they act on the enclosing activity.
    public class JsBridge {
		
		private final Activity activity;

		public JsBridge(Activity activity) {
			this.activity = activity;
		}
		
		@JavascriptInterface
		public void exit() {
			Log.e("WebviewActivity", "webView exit.");
			finish();
		}
		
		@JavascriptInterface
		public void goTo(final String url, final boolean finish) {
			Log.e("WebviewActivity", "webView goTo: " + url);
			// The URL is handed to whatever app handles ACTION_VIEW. If finish is true, this page
			// is then closed as well.
			openUri(url, null);
			if (finish) {
				finish();
			}
		}
		
		@JavascriptInterface
		public void toast(final String message, final boolean finish) {
			Log.e("WebviewActivity", "webView toast: " + message);
			ToastHelper.showToast(getApplicationContext(), message, 3500);
			if (finish) {
				finish();
			}
		}
		
		@JavascriptInterface
		public int getVersionCode() {
			// Lets the page read the installed app's version code from BuildInfo.
			return BuildInfo.getVersionCode();
		}
		
	}
	
	// These lifecycle overrides only delegate to the superclass.
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
