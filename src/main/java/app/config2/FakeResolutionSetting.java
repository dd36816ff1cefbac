/*
 * Reads and writes a saved playback resolution label by querying another app's content provider.
 * The provider authority depends on the app type: 0 picks the channel authority and 1 picks the
 * vod authority. Every public method rejects a null context or any other app type with
 * IllegalArgumentException. Reads take lastBitrate from the last row and return it only when it
 * equals one of six allowed labels, otherwise null. The write checks the label, puts it in the
 * query string of a SET URI, and reports success when any returned row has isSuccess equal to 1.
 */
package app.config2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.normedex.lib.utils.Log;

import java.util.ArrayList;

import app.config.BuildInfo;

public abstract class FakeResolutionSetting {

	public final static String channelAuthority = ChannelDataProvider.authority ;
	/**
	 * Uses the fixed package authority unless BuildInfo reports a cable or free-TV build. In that
	 * case the authority is built from the application id, so an id of app.tv gives
	 * app.tv.vod.authorities.GetVodData.
	 */
	public final static String vodAuthority = (!BuildInfo.isCable() && !BuildInfo.isFreeTv())?"com.normedex.vod.authorities.GetVodData" :  BuildInfo.getApplicationId() + ".vod.authorities.GetVodData";
	public final static String defaultVodAuthority = vodAuthority ;

	/**
	 * The only labels accepted on read and write, ordered from highest to lowest quality. They are
	 * matched exactly, with case counting.
	 */
	private static final ArrayList<String> resolutionKeys = new ArrayList<String>() {{
		add("最高畫質");
		add("1080p");
		add("720p");
		add("480p");
		add("360p");
		add("最低畫質");
	}} ;

	public static String getLastBitrate(Context context , int APP_TYPE){
		if (context == null){
			throw new IllegalArgumentException(" context is null ! " ) ;
		}
		String uriString = "" ;
		switch (APP_TYPE){
			case 0 :
				uriString = "content://" + channelAuthority + "/GET_FAKE_RESOLUTION";
				break ;
			case 1 :
				uriString = "content://" + vodAuthority + "/GET_FAKE_RESOLUTION";
				break ;
			default :
				throw new IllegalArgumentException(" illegal app type , please reference LiTVFakeResolutionSettingForTV APP_TYPE defination.") ;
		}

		Uri uri = Uri.parse(uriString);
		String[] projection={"*"};
		// The empty selection leaves row filtering to the provider.
		Cursor cursor = context.getContentResolver().query(uri, projection, "", null, null);
		// A null cursor, for example when the provider is absent, returns null, the same result as
		// an unknown label.
		if (cursor == null){
			return null ;
		}
		String result = "" ;
		// Only the last row's value survives the loop. With no rows the result stays "", which
		// matches no label, so the method returns null.
		while (cursor.moveToNext()){
			result = cursor.getString(cursor.getColumnIndex("lastBitrate")) ;
		}
		cursor.close();
		for (String s : resolutionKeys) {
			if (s.equals(result)){
				return result ;
			}
		}
		return null ;
	}

	/**
	 * Does the same as getLastBitrate, but the authorities are fixed literals, so the result does
	 * not depend on BuildInfo.
	 */
	public static String getLastBitrateFromUri(Context context , int APP_TYPE){
		if (context == null){
			throw new IllegalArgumentException(" context is null ! " ) ;
		}
		String uriString;
		switch (APP_TYPE){
			case 0 :
				uriString = "content://com.normedex.channel.service.authority/GET_FAKE_RESOLUTION";
				break ;
			case 1 :
				uriString = "content://com.js.litv.vod.authority/GET_FAKE_RESOLUTION";
				break ;
			default :
				throw new IllegalArgumentException(" illegal app type , please reference LiTVFakeResolutionSettingForTV APP_TYPE defination.") ;
		}

		Uri uri = Uri.parse(uriString);
		String[] projection={"*"};
		Cursor cursor = context.getContentResolver().query(uri, projection, "", null, null);
		if (cursor == null){
			return null ;
		}
		String result = "" ;
		while (cursor.moveToNext()){
			result = cursor.getString(cursor.getColumnIndex("lastBitrate")) ;
		}
		cursor.close();
		for (String s : resolutionKeys) {
			if (s.equals(result)){
				return result ;
			}
		}
		return null ;
	}

	public static boolean setResolution(Context context ,String resolution , int APP_TYPE){
		if (context == null){
			throw new IllegalArgumentException(" context is null ! " ) ;
		}
		// Validates the label before building the URI. Null or "" is rejected first, and then any
		// label outside the list, such as "4K", is rejected.
		if (resolution == null || resolution.equals("")){
			throw new IllegalArgumentException(" resolution key is empty or null ! " ) ;
		}
		boolean isValidKey = false ;
		for (String s : resolutionKeys) {
			if (s.equals(resolution)){
				isValidKey = true ;
				break;
			}
		}
		if (!isValidKey){
			throw new IllegalArgumentException(" Invalid resolution key exception , please reference LiTVFakeResolutionSettingForTV RESOLUTION_KEY defination.") ;
		}
		String uriString = "" ;
		switch (APP_TYPE){
			case 0 :
				// The label becomes the bitrate query parameter, for example
				// SET_FAKE_RESOLUTION?bitrate=720p.
				uriString = "content://" + channelAuthority + "/SET_FAKE_RESOLUTION" + "?bitrate=" + resolution;
				break ;
			case 1 :
				uriString = "content://" + vodAuthority + "/SET_FAKE_RESOLUTION" + "?bitrate=" + resolution;
				break ;
			default :
				throw new IllegalArgumentException(" illegal app type , please reference LiTVFakeResolutionSettingForTV APP_TYPE defination.") ;
		}

		boolean result = false ;
		Uri uri = Uri.parse(uriString);
		String[] projection={"*"};
		Cursor cursor = context.getContentResolver().query(uri, projection, "", null, null);
		// A null cursor is logged and reported as false.
		if (cursor == null){
			Log.b("LiTVFakeResolutionSettingForTV" , "LiTVFakeResolutionSettingForTV save resolution fail, unknown exception , please check target app is installed") ;
			return false ;
		}
		// Stops at the first row whose isSuccess is 1. With no such row, or no rows at all, the
		// result is false.
		while (cursor.moveToNext()){
			if (cursor.getInt(cursor.getColumnIndex("isSuccess")) == 1){
				result = true ;
				break ;
			}
		}
		cursor.close();
		return result ;
	}

}
