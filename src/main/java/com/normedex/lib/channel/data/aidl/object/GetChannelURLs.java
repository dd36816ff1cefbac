/*
 * Carries a channel name, two lists of URLs and a DRM flag across a Parcel. The constructor reads
 * the fields in the same order writeToParcel writes them.
 */
package com.normedex.lib.channel.data.aidl.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GetChannelURLs implements Parcelable {
	
	public static final Creator<GetChannelURLs> CREATOR = new Creator<GetChannelURLs>() {

		@Override
		public GetChannelURLs createFromParcel(Parcel in) {
			return new GetChannelURLs(in);
		}

		@Override
		public GetChannelURLs[] newArray(int size) {
			return new GetChannelURLs[size];
		}
	};

	private String channelName = null;

	private List urls = null;

	private List backupUrls = null;

	private Boolean drmEnabled = null;
	
	private int version = 0;
	
	public GetChannelURLs(Parcel in) {
		channelName = in.readString();
		urls = new ArrayList();
		// Each list is read into a new ArrayList, and this class's loader resolves the element
		// types.
		in.readList(urls, GetChannelURLs.class.getClassLoader());
		backupUrls = new ArrayList();
		in.readList(backupUrls, GetChannelURLs.class.getClassLoader());
		// A read always yields a non-null Boolean: true only for byte 1.
		drmEnabled = in.readByte() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(channelName);
		out.writeList(urls);
		out.writeList(backupUrls);
		out.writeByte((byte)(drmEnabled ? 1 : 0));
	}

}
