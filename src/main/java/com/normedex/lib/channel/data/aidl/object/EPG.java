/*
 * Carries one program-guide entry across a Parcel: a program name, an id, start and end times, a
 * description and a replay flag. The constructor reads the fields in the same order writeToParcel
 * writes them. Changing the order on one side only would mismatch every later field.
 */
package com.normedex.lib.channel.data.aidl.object;

import android.os.Parcel;
import android.os.Parcelable;

public class EPG implements Parcelable {
    public static final Creator<EPG> CREATOR = new Creator<EPG>() {

		@Override
		public EPG createFromParcel(Parcel in) {
			return new EPG(in);
		}

		@Override
		public EPG[] newArray(int size) {
			return new EPG[size];
		}
	};

     private String programName = "";
     private String programId = "";
     private long startTime = 0;
     private long endTime = 0;
     private String description = "";
     private boolean hasReplay = false;

	public EPG(Parcel in) {
		programName = in.readString();
		programId = in.readString();
		startTime = in.readLong();
		endTime = in.readLong();
		description = in.readString();
		// The boolean travels as one byte. 1 reads as true and any other value reads as false.
		hasReplay = in.readByte() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(programName);
		out.writeString(programId);
		out.writeLong(startTime);
		out.writeLong(endTime);
		out.writeString(description);
		out.writeByte((byte)(hasReplay ? 1 : 0));
	}




}
