/*
 * Exposes the VOD player's last chosen bitrate label for reading and writing through query URIs,
 * and serves cached images as read-only files. query and openFile route by path through one URI
 * matcher. Both bitrate paths use M3u8Parser with the same label key, so a value saved through one
 * is what the other returns.
 */
package com.js.litv.vod.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.normedex.lib.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;

import app.config2.FakeResolutionSetting;

import image.loader.ImageCache;

import player.hls.M3u8Parser;

public class VodProvider extends ContentProvider {
	private final String logTag = "VodProvider";
	private static final UriMatcher uriMatcher;
	private static final int SET_FAKE_RESOLUTION = 9504, GET_FAKE_RESOLUTION = 9505, GET_RECOMMENDATION_BACKGROUND_IMAGE = 9506;

	static{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(FakeResolutionSetting.vodAuthority, "SET_FAKE_RESOLUTION", SET_FAKE_RESOLUTION);
		uriMatcher.addURI(FakeResolutionSetting.vodAuthority, "GET_FAKE_RESOLUTION", GET_FAKE_RESOLUTION);
		uriMatcher.addURI(FakeResolutionSetting.vodAuthority, "GET_RECOMMENDATION_BACKGROUND_IMAGE", GET_RECOMMENDATION_BACKGROUND_IMAGE);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		// SET stores the bitrate query parameter and GET reads it back; the image path and unknown
		// paths give null here.
		switch(uriMatcher.match(uri)){
			case SET_FAKE_RESOLUTION:
				return saveBitrateResult(uri.getQueryParameter("bitrate"));
			case GET_FAKE_RESOLUTION:
				return getLastBitrateCursor();
			default:
				return null;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		return 0;
	}

	/**
	 * Returns one row with isSuccess 1 if the label was saved, 0 if not.
	 */
	private Cursor saveBitrateResult(String bitrate){
		String[] cursorParams = new String[]{
				"isSuccess"
		};
		MatrixCursor cursor = new MatrixCursor(cursorParams);
		if(new M3u8Parser("user_set_last_bitrate_for_vod").saveUserLabel(getContext(), bitrate)){
			cursor.addRow(new Object[]{1});
		}else {
			cursor.addRow(new Object[]{0});
		}
		return cursor;
	}

	/**
	 * Returns a single lastBitrate row, or null when nothing non-empty has been saved.
	 */
	private Cursor getLastBitrateCursor(){
		String lastBitrate = new M3u8Parser("user_set_last_bitrate_for_vod").getUserLastLabel(getContext());
		if(lastBitrate != null && !lastBitrate.equals("")){
			String[] cursorParams = new String[]{
					"lastBitrate"
			};
			MatrixCursor cursor = new MatrixCursor(cursorParams);
			cursor.addRow(new Object[]{lastBitrate});
			return cursor;
		}
		return null;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		switch(uriMatcher.match(uri)){
			case GET_RECOMMENDATION_BACKGROUND_IMAGE:
				String targetFile = uri.getQueryParameter("targetFile");
				Log.e(logTag, " targetFile = " + targetFile);
				// The targetFile value is mapped to the image cache's file name in the app cache
				// directory; a missing file makes open throw FileNotFoundException.
				String fileName = ImageCache.toFileName(targetFile);
				return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), fileName), ParcelFileDescriptor.MODE_READ_ONLY);
			default:
				return null;
		}
	}
}
