/*
 * Android activity showing the no-auth flow: onCreate reads the eth0 MAC address, initializes
 * NoAuthUrlDeployer with it and the software version string, and requests API URL deployment.
 * getNoAuthCallback uses the resulting DeployApiUrl to record serviceId and the pics URL. The
 * public get* and searchProgram methods each ask CccDataHandler for one kind of content with the
 * literal client id, and all report to the shared dataCallback. That callback picks a branch by
 * the result's data class, casts getData and logs fields; null results, null classes and unknown
 * classes go to Fail as a ServiceError.
 */
package com.normedex.lib.data.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.ccc.vod.GetCategory;
import com.normedex.lib.data.ccc.vod.GetCategoryProgram;
import com.normedex.lib.data.ccc.vod.GetDataVersion;
import com.normedex.lib.data.ccc.vod.GetGenreGroup;
import com.normedex.lib.data.ccc.vod.GetMainContent;
import com.normedex.lib.data.ccc.vod.GetProgramInformation;
import com.normedex.lib.data.ccc.vod.GetRelatedProgram;
import com.normedex.lib.data.ccc.vod.GetTopicCategory;
import com.normedex.lib.data.ccc.vod.SearchProgram;
import com.normedex.lib.data.ccc.vod.object.Category;
import com.normedex.lib.data.ccc.vod.object.DataVersion;
import com.normedex.lib.data.ccc.vod.object.GenreGroup;
import com.normedex.lib.data.ccc.vod.object.Program;
import com.normedex.lib.data.ccc.vod.object.ProgramInformation;
import com.normedex.lib.data.ccc.vod.object.RelativeCategory;
import com.normedex.lib.data.noauth.DeployApiUrl;
import com.normedex.lib.data.noauth.GetConfigNoAuth;
import com.normedex.lib.utils.Log;

import app.net.TextFileReader;

import app.error.ServiceError;

import app.config2.CccDataHandler;
import app.config2.DataObject;
import app.config2.NoAuthUrlDeployer;

public class NoAuthDeployerExample extends Activity {
	/*
	 * Example Description:
	 *  - Invoking NoAuthUrlDeployer to deploy the API URLs.
	 *  - Invoking CccDataHandler to get target content.
	 */
	private static final String TAG = "ExampleActivity";
	/**
	 * Software version string passed with the MAC to NoAuthUrlDeployer.init.
	 */
	private final String swver = "LTSMS0310000GFT20140403150000";
	private String mac = "";
	private String serviceId = "";
	private String picsURL = "";
	/**
	 * Content type sent with most CccDataHandler requests; getRelatedProgram and searchProgram do
	 * not pass it.
	 */
	private final String currentContentType = "movie";

	/**
	 * Reads the key code and action but discards them, and returns true without calling super, so
	 * every key event stops here and none reaches the activity's views.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		event.getKeyCode();
		event.getAction();
		return true;
	}

	/**
	 * Asks for the root categories of currentContentType; the answer comes back through
	 * dataCallback.
	 */
	public void getAllCategory() {
		String clientId = "clientId";
		CccDataHandler.getInstance().getRootCategory(currentContentType,
				clientId, dataCallback);
	}

	/**
	 * cat_id selects which category of currentContentType is fetched.
	 */
	public void getCategory(String cat_id) {
		String clientId = "clientId";
		CccDataHandler.getInstance().getCategory(currentContentType, cat_id,
				clientId, dataCallback);
	}

	public void getDataVersion() {
		String clientId = "clientId";
		CccDataHandler.getInstance().getDataVersion(currentContentType,
				clientId, dataCallback);
	}

	public void getGenreGroup() {
		String clientId = "clientId";
		CccDataHandler.getInstance().getGenreGroup(currentContentType, clientId,
				dataCallback);
	}

	public void getMainContent() {
		String clientId = "clientId";
		CccDataHandler.getInstance().getMainContent(currentContentType,
				clientId, dataCallback);
	}

	/**
	 * Keyed by a fixed program id instead of the content type.
	 */
	public void getRelatedProgram() {
		String pgm_id = "VD00000008";
		String clientId = "clientId";
		CccDataHandler.getInstance().getRelatedProgram(pgm_id, clientId, dataCallback);
	}

	public void getTopicCategory() {
		String clientId = "clientId";
		CccDataHandler.getInstance().getTopicCategory(currentContentType,
				clientId, dataCallback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the MAC text from the sysfs file for eth0; this and the deployer calls run before
		// super.onCreate.
		TextFileReader reader = TextFileReader.getInstance();
		mac = reader.readFile("/sys/class/net/eth0/address");
		// The deployer is initialized with the MAC and swver first, then asked to deploy; the
		// outcome reaches getNoAuthCallback, not dataCallback.
		NoAuthUrlDeployer.getInstance().init(mac, swver);
		NoAuthUrlDeployer.getInstance().deployApiUrl(getNoAuthCallback);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Passes "8" and seven empty strings, then clientId and the literals on_shelf_date and desc;
	 * currentContentType is not sent.
	 */
	public void searchProgram() {
		String clientId = "clientId";
		CccDataHandler
				.getInstance()
				.searchProgram("8", "", "", "", "", "", "", "", clientId,
						"on_shelf_date", "desc", dataCallback);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Receives the deployment result; serviceId and picsURL stay empty strings until its Success
	 * runs with a DeployApiUrl.
	 */
	private final DataCallback getNoAuthCallback = new DataCallback() {

		@Override
		public void Fail(ServiceError error) {

		}

		@Override
		public void Success(DataObject dataObject) {
			// Only a DeployApiUrl result is read; any other class is ignored, as Fail does
			// nothing.
			if (dataObject.getDataClass() == DeployApiUrl.class) {
				DeployApiUrl data = (DeployApiUrl) dataObject.getData();
				GetConfigNoAuth getConfigNoAuth = data.getConfigNoAuth;
				serviceId = getConfigNoAuth.serviceId;
				// Looks up the URL registered under the service name pics in the no-auth config.
				picsURL = getConfigNoAuth.getUrlByServiceName("pics");
				Log.e(TAG, TAG + " picsURL = " + picsURL);
			}
		}
	};

	/**
	 * Shared callback for every CccDataHandler request in this activity; its Fail only logs.
	 */
	private final DataCallback dataCallback = new DataCallback() {

		@Override
		public void Fail(ServiceError error) {
			Log.b(TAG, TAG + " ERROR : " + error);
		}

		@Override
		public void Success(DataObject dataObject) {
			if (dataObject != null) {
				Class<?> cl = dataObject.getDataClass();
				if (cl != null) {
					// Class objects are compared with ==, so only the exact class matches and a
					// subclass would fall through to the error branch.
					if (cl == GetCategory.class) {
						GetCategory res = (GetCategory) dataObject.getData();
						Category cat = res.data;
						Log.e(TAG, TAG + " cat category_name : "
								+ cat.category_name);
						Log.e(TAG, TAG + " cat category_id : "
								+ cat.category_id);
						// Logs id and name of each child in cat.items, prefixed with the parent's
						// category name.
						for (Category catItem : cat.items) {
							Log.b(TAG, TAG + " "
									+ res.data.category_name + " -> catItem "
									+ catItem.category_id);
							Log.b(TAG, TAG + " "
									+ res.data.category_name + " -> catItem "
									+ catItem.category_name);
						}
					} else if (cl == GetCategoryProgram.class) {
						GetCategoryProgram res = (GetCategoryProgram) dataObject
								.getData();
						for (Program pgm : res.data.programs) {
							Log.b(TAG, TAG + " program title : "
									+ pgm.title);
						}
					} else if (cl == GetProgramInformation.class) {
						GetProgramInformation res = (GetProgramInformation) dataObject
								.getData();
						ProgramInformation pgmInfo = res.data;
						Log.e(TAG, TAG + " ProgramInformation : description : "
								+ pgmInfo.description);
						Log.e(TAG, TAG + " ProgramInformation : title : "
								+ pgmInfo.title);
						Log.e(TAG, TAG
								+ " ProgramInformation : english_title : "
								+ pgmInfo.english_title);
						Log.e(TAG, TAG + " ProgramInformation : picture : "
								+ pgmInfo.picture);
						Log.e(TAG, TAG + " ProgramInformation : charge_mode : "
								+ pgmInfo.charge_mode);
					} else if (cl == GetGenreGroup.class) {
						GetGenreGroup res = (GetGenreGroup) dataObject.getData();
						for (GenreGroup group : res.data) {
							Log.b(TAG, TAG + " " + group.group_id
									+ ", " + group.group_name);
						}
					} else if (cl == GetTopicCategory.class) {
						GetTopicCategory res = (GetTopicCategory) dataObject
								.getData();
						Category topicCategory = res.data;
						Log.b(TAG, TAG + " GetTopicCategory SUCC : "
								+ "topicCategory : " + topicCategory.category_name);
					} else if (cl == GetMainContent.class) {
						GetMainContent res = (GetMainContent) dataObject.getData();
						for (Category cat : res.data) {
							Log.b(TAG, TAG + " mainContent cat : "
									+ cat.category_name);
						}
					} else if (cl == SearchProgram.class) {
						SearchProgram res = (SearchProgram) dataObject.getData();
						// Logs only the first result's type name, which requires res.data to hold
						// at least one entry.
						Log.b(TAG, TAG + " search result : "
								+ res.data.get(0).result_type_name);
					} else if (cl == GetRelatedProgram.class) {
						GetRelatedProgram res = (GetRelatedProgram) dataObject
								.getData();
						for (RelativeCategory relativeCat : res.data) {
							Log.e(TAG, TAG + " relativeCat : "
									+ relativeCat.result_type_name);
							for (Program program : relativeCat.programs) {
								Log.b(TAG, TAG + " program : "
										+ program.title);
							}
						}
					} else if (cl == GetDataVersion.class) {
						GetDataVersion res = (GetDataVersion) dataObject.getData();
						// GetDataVersion exposes its list as result, not data.
						for (DataVersion data : res.result) {
							Log.b(TAG, TAG + " "
									+ data.data_type + " , "
									+ data.version);
						}
					} else {
						// An unmatched class builds a ServiceError from CccDataHandler.class, 0, a
						// fixed message and the ERR0x0005522 string, and hands it to this
						// callback's own Fail, which logs it.
						ServiceError error = new ServiceError(
								CccDataHandler.class, 0,
								"\u53ef\u80fd\u662f\u7a0b\u5f0f\u7522\u751f\u7570\u5e38\uff0c\u8acb\u5c07\u96fb\u8996\u91cd\u65b0\u958b\u555f\u3002\u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)5550-0100",
								"ERR0x0005522");
						Fail(error);
					}
				} else {
					// A null data class gets the same error as an unmatched one.
					ServiceError error = new ServiceError(CccDataHandler.class,
							0, "\u53ef\u80fd\u662f\u7a0b\u5f0f\u7522\u751f\u7570\u5e38\uff0c\u8acb\u5c07\u96fb\u8996\u91cd\u65b0\u958b\u555f\u3002\u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)5550-0100",
							"ERR0x0005522");
					Fail(error);
				}
			} else {
				// A null dataObject also ends in the same ServiceError and log line.
				ServiceError error = new ServiceError(CccDataHandler.class, 0,
						"\u53ef\u80fd\u662f\u7a0b\u5f0f\u7522\u751f\u7570\u5e38\uff0c\u8acb\u5c07\u96fb\u8996\u91cd\u65b0\u958b\u555f\u3002\u5982\u4ecd\u6709\u7591\u616e\uff0c\u8acb\u96fb\u6d3d\u5ba2\u670d\uff1a(02)5550-0100",
						"ERR0x0005522");
				Fail(error);
			}
		}
	};
}
