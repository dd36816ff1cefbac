/*
 * Runs Watch Next operations through a publisher, and only on a device in television UI mode. Each
 * public method checks the UI mode and returns quietly if it is not TV. Otherwise it asks
 * WatchNextHandler to fetch config for serviceId. On success a new publisher gets the fetched
 * WatchNextObject through setUrlSource and then runs the operation. If the fetch fails, or
 * anything in the success path throws, a new publisher runs the operation without that source.
 * createApi builds a new publisher on every call, so the login state is read again each time.
 */
package app.watchnext;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import com.normedex.lib.data.account.object.Account;
import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.utils.Log;

import app.config2.AccountServiceDataParser;
import app.config2.DataObject;
import app.config2.NoAuthUrlDeployer;
import app.config2.WatchNextHandler;
import app.error.ServiceError;
import app.watchnext2.WatchNextObject;

public class WatchNextProgramManager {
	private static final String TAG = "f";

	/**
	 * Used when the no-auth config is absent. The constructor reads the config only once, so
	 * config loaded later is not seen by this instance.
	 */
	private String serviceId = "P";

	public WatchNextProgramManager() {

		GetConfigNoAuth noAuthConfig = NoAuthUrlDeployer.getInstance().getConfig();
		if (noAuthConfig != null)
			serviceId = noAuthConfig.serviceId;

	}

	/**
	 * Reads the saved account on every call, so each operation picks its publisher from the login
	 * state at that moment. Only an account that is present and logged in gets the bookmark
	 * publisher; a missing account gets the not-logged-in one.
	 */
	private WatchNextPublisher createApi(Context _context) {

		WatchNextPublisher api;

		Account account = AccountServiceDataParser.getInstance().loadAccountFromPrefs(_context);

		// 有 login 狀態 啟用 BookmarkWatchNextPublisher
		if (account != null && account.isLogin()) {
			api = new BookmarkWatchNextPublisher();
			Log.e(TAG, " create WatchNextProgramApiLiTVServerImpl");
		} else {
			// 無 login 狀態
			api = new NotLoginWatchNextPublisher();
			Log.e(TAG, " create WatchNextProgramApiLocalImpl");
		}
		return api;

	}

	public void addProgram(final Context _context, final WatchNextProgramData _data) {

		UiModeManager uiModeManager = (UiModeManager) _context.getSystemService(Context.UI_MODE_SERVICE);
		// On a non-TV device the method returns here, before any fetch, so no callback runs and
		// nothing is published.
		if (uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {
			Log.c(TAG, "getCurrentModeType not UI_MODE_TYPE_TELEVISION");
			return;
		}

		WatchNextHandler.getInstance().fetchWatchNext(serviceId,
				new DataCallback() {

					@Override
					public void Fail(ServiceError error) {
						// Without the fetched config the operation still runs, on a publisher that
						// never got setUrlSource.
						WatchNextProgramManager.this.createApi(_context).addProgram(_context, _data);
					}

					@Override
					public void Success(DataObject data) {
						try {

							// The cast, setUrlSource and addProgram all run inside the try. If the
							// data is not a WatchNextObject, or addProgram itself throws, the
							// catch builds another publisher and calls addProgram again without
							// the source, so addProgram can run twice.
							WatchNextProgramManager.this.createApi(_context).setUrlSource((WatchNextObject) data).addProgram(_context, _data);

						} catch (Exception ex) {
							ex.printStackTrace();
							WatchNextProgramManager.this.createApi(_context).addProgram(_context, _data);
						}
					}
				});
	}


	public void removeProgram(final Context _context,final long watchNextProgramId) {

		UiModeManager uiModeManager = (UiModeManager) _context.getSystemService(Context.UI_MODE_SERVICE);
		if (uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {
			Log.c(TAG, "getCurrentModeType not UI_MODE_TYPE_TELEVISION");
			return;
		}

		WatchNextHandler.getInstance().fetchWatchNext(serviceId,
				new DataCallback() {

					@Override
					public void Fail(ServiceError error) {
						// The id goes to the publisher's onProgramSaved, both here on fetch
						// failure and below on success.
						WatchNextProgramManager.this.createApi(_context).onProgramSaved(_context, watchNextProgramId);
					}

					@Override
					public void Success(DataObject data) {
						try {

							WatchNextProgramManager.this.createApi(_context).setUrlSource((WatchNextObject) data).onProgramSaved(_context, watchNextProgramId);

						} catch (Exception ex) {
							ex.printStackTrace();
							WatchNextProgramManager.this.createApi(_context).onProgramSaved(_context, watchNextProgramId);
						}
					}
				});
	}

	public void deleteProgram(final Context _context,final long watchNextProgramId) {

		UiModeManager uiModeManager = (UiModeManager) _context.getSystemService(Context.UI_MODE_SERVICE);
		if (uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {
			Log.c(TAG, "getCurrentModeType not UI_MODE_TYPE_TELEVISION");
			return;
		}

		WatchNextHandler.getInstance().fetchWatchNext(serviceId,
				new DataCallback() {

					@Override
					public void Fail(ServiceError error) {
						// The id goes to the publisher's onProgramRemoved, with the same fallback
						// and retry pattern as addProgram.
						WatchNextProgramManager.this.createApi(_context).onProgramRemoved(_context, watchNextProgramId);
					}

					@Override
					public void Success(DataObject data) {
						try {

							WatchNextProgramManager.this.createApi(_context).setUrlSource((WatchNextObject) data).onProgramRemoved(_context, watchNextProgramId);

						} catch (Exception ex) {
							ex.printStackTrace();
							WatchNextProgramManager.this.createApi(_context).onProgramRemoved(_context, watchNextProgramId);
						}
					}
				});
	}

	public void clearAll(final Context _context) {

		UiModeManager uiModeManager = (UiModeManager) _context.getSystemService(Context.UI_MODE_SERVICE);
		if (uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {
			Log.c(TAG, "getCurrentModeType not UI_MODE_TYPE_TELEVISION");
			return;
		}

		WatchNextHandler.getInstance().fetchWatchNext(serviceId,
				new DataCallback() {

					@Override
					public void Fail(ServiceError error) {
						// Clearing is handed to the publisher's syncPrograms, with the same
						// fallback and retry pattern.
						WatchNextProgramManager.this.createApi(_context).syncPrograms(_context);
					}

					@Override
					public void Success(DataObject data) {
						try {

							WatchNextProgramManager.this.createApi(_context).setUrlSource((WatchNextObject) data).syncPrograms(_context);

						} catch (Exception ex) {
							ex.printStackTrace();
							WatchNextProgramManager.this.createApi(_context).syncPrograms(_context);
						}
					}
				});
	}

}
