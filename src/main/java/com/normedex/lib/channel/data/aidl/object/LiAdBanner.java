/*
 * Carries one ad banner across a Parcel: an id, a clickable flag, image and link URLs, a duration,
 * and three text fields. The constructor must read the fields in the exact order writeToParcel
 * writes them, the byte flag second and the int duration fifth. Otherwise later strings decode
 * from the wrong positions.
 */
package com.normedex.lib.channel.data.aidl.object;

import android.os.Parcel;
import android.os.Parcelable;

public class LiAdBanner implements Parcelable {
    public static final Parcelable.Creator<LiAdBanner> CREATOR = new Parcelable.Creator<LiAdBanner>() {
        @Override
        public LiAdBanner createFromParcel(Parcel in) {
            return new LiAdBanner(in);
        }

        @Override
        public LiAdBanner[] newArray(int size) {
            return new LiAdBanner[size];
        }
    };

    private String adId = "";
    private Boolean clickable = false;
    private String imageUrl = "";
    private String linkUrl = "";
    private Integer duration = 0;
    private String title = "";
    private String subtitle = "";
    private String category = "";

    public LiAdBanner(Parcel in) {
        adId = in.readString();
        // The flag is sent as a byte, and only 1 means clickable.
        clickable = in.readByte() == 1;
        imageUrl = in.readString();
        linkUrl = in.readString();
        // Read as an int and boxed into the Integer field.
        duration = in.readInt();
        title = in.readString();
        subtitle = in.readString();
        category = in.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(adId);
        out.writeByte((byte) (clickable ? 1 : 0));
        out.writeString(imageUrl);
        out.writeString(linkUrl);
        // The Integer is unboxed, which mirrors the readInt in the constructor.
        out.writeInt(duration);
        out.writeString(title);
        out.writeString(subtitle);
        out.writeString(category);
    }
}
