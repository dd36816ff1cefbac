/*
 * Shows a horizontal progress dialog that a background thread closes after a given number of
 * seconds or when stopped. Each showProgress call bumps a generation counter, so a thread from an
 * earlier call ends at its next check and clears progressDialog only if it still refers to that
 * thread's own dialog.
 */
package com.normedex.lib.view;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressHelper {
	private SingleButtonDialog pendingDialog;
	private ProgressDialog progressDialog;
	private Boolean running = false;
	private volatile int generation = 0;
	private final Context context;


	public void showProgress(String title, String message,
			Boolean cancellable, final int seconds) {

		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

		}
		try {
			if (context != null) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMax(100);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setTitle(title);
				progressDialog.setMessage(message);
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(cancellable);
				progressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Capturing gen and dialog lets the thread tell whether a newer call has replaced it.
		final int gen = ++generation;
		final ProgressDialog dialog = progressDialog;
		Thread runIt = new Thread() {

			@Override
			public void run() {
				int count = 0;
				try {

					running = true;
					// The loop checks every 500 ms, so seconds * 2 checks measure the time:
					// seconds 5 ends after 10 checks, about 5 s. Zero or negative seconds never
					// match, so the loop runs until stopProgressLoop or a newer call.
					while (running && gen == generation) {
						if (++count == seconds * 2 && gen == generation)
							running = false;

						Thread.sleep(500);
					}

				} catch (Exception e) {

					e.printStackTrace();

				} finally {
					if (dialog != null) {
						if (dialog.isShowing())
							dialog.dismiss();
						if (progressDialog == dialog)
							progressDialog = null;
					}
				}
			}
		};
		runIt.start();

	}

	public void stopProgressLoop() {
		if (progressDialog != null) {
			running = false;
		}
	}

	public void dismissPendingDialog() {
		if (pendingDialog != null && pendingDialog.isShowing())
			pendingDialog.dismiss();

	}

	public Boolean isProgressShowing() {
		return progressDialog != null ? progressDialog.isShowing() : false;
	}

	/**
	 * Ignored once the loop has stopped, so progress set after the timeout has no effect.
	 */
	public void setProgress(int progress) {
		if (progressDialog != null && running) {
			progressDialog.setProgress(progress);
		}
	}

	public ProgressHelper(Context context) {
		this.context = context;
	}

}
