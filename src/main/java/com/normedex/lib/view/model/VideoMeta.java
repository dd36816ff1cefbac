/*
 * Immutable value object for one video entry, built through the nested Builder and passed between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel must read and write
 * the ten fields in the same order, and CREATOR is the hook the platform uses to rebuild instances
 * from a Parcel. Identity is the numeric videoId alone: equals and hashCode ignore every string
 * field, so two entries with the same id but different titles compare equal in sets and maps.
 */
package com.normedex.lib.view.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoMeta implements Parcelable {

    public final long videoId;
    public final String category;
    public final String title;
    public final String subtitle;
    public final String videoUrl;
    public final String bgImageUrl;
    public final String cardImageUrl;
    public final String studio;
    public final String rating;
    public final String uri;

    /**
     * Private, so instances come only from Builder.build or from a Parcel; every field is final
     * and set once here.
     */
    private VideoMeta(long id, String category, String title, String subtitle,
                     String videoUrl, String bgImageUrl, String cardImageUrl,
                     String studio, String rating, String uri) {
        this.videoId = id;
        this.category = category;
        this.title = title;
        this.subtitle = subtitle;
        this.videoUrl = videoUrl;
        this.bgImageUrl = bgImageUrl;
        this.cardImageUrl = cardImageUrl;
        this.studio = studio;
        this.rating = rating;
        this.uri = uri;
    }

    /**
     * Reads in the exact order writeToParcel writes: id, category, title, subtitle, bgImageUrl,
     * cardImageUrl, videoUrl, studio, rating, uri. The image URLs come before videoUrl, unlike the
     * constructor's argument order, and reordering either side alone shifts every later string
     * into the wrong field.
     */
    protected VideoMeta(Parcel in) {
        videoId = in.readLong();
        category = in.readString();
        title = in.readString();
        subtitle = in.readString();
        bgImageUrl = in.readString();
        cardImageUrl = in.readString();
        videoUrl = in.readString();
        studio = in.readString();
        rating = in.readString();
        uri = in.readString();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false; the cast is reached only
        // for VideoMeta objects, which compare by id.
        if (!(obj instanceof VideoMeta)) return false;
        return this.videoId == ((VideoMeta)obj).videoId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, matching equals on
        // videoId; e.g. id 0x100000002 gives 1 ^ 2 = 3.
        return (int) (videoId ^ (videoId >>> 32));
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public String toString()
    {
        // Debug text built by concatenation; a null field prints as null inside the quotes.
        String str = "VideoMeta{";
        str += "id=" + videoId;
        str += ", category='" + category + '\'';
        str += ", title='" + title + '\'';
        str += ", videoUrl='" + videoUrl + '\'';
        str += ", bgImageUrl='" + bgImageUrl + '\'';
        str += ", cardImageUrl='" + cardImageUrl + '\'' ;
        str += ", studio='" + studio + '\'';
        str += ", rating='" + rating + '\'';
        str += ", uri='" + uri + '\'';
        str += '}';
        return str;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror the Parcel constructor's reads; writeString accepts null and
        // readString gives it back as null.
        dest.writeLong(videoId);
        dest.writeString(category);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(bgImageUrl);
        dest.writeString(cardImageUrl);
        dest.writeString(videoUrl);
        dest.writeString(studio);
        dest.writeString(rating);
        dest.writeString(uri);
    }

    /**
     * Used by the platform to unparcel instances; newArray lets it create typed arrays of them.
     */
    public static final Creator<VideoMeta> CREATOR = new Creator<VideoMeta>() {
        @Override
        public VideoMeta createFromParcel(Parcel in) {
            return new VideoMeta(in);
        }

        @Override
        public VideoMeta[] newArray(int size) {
            return new VideoMeta[size];
        }
    };

    /**
     * Fluent builder: each setter stores one value and returns this so calls chain; unset strings
     * stay null and an unset id stays 0, so build never rejects input.
     */
    public static class Builder
    {
        private long id;
        private String category;
        private String title;
        private String subtitle;
        private String videoUrl;
        private String bgImageUrl;
        private String cardImageUrl;
        private String studio;
        private String rating;
        private String uri;

        public Builder() {}

        public Builder setId(long id)
        {
            this.id = id;
            return this;
        }

        public Builder setCategory(String category)
        {
            this.category = category;
            return this;
        }

        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle)
        {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setVideoUrl(String videoUrl)
        {
            this.videoUrl = videoUrl;
            return this;
        }

        public Builder setBgImageUrl(String bgImageUrl)
        {
            this.bgImageUrl = bgImageUrl;
            return this;
        }

        public Builder setCardImageUrl(String cardImageUrl)
        {
            this.cardImageUrl = cardImageUrl;
            return this;
        }

        public Builder setStudio(String studio)
        {
            this.studio = studio;
            return this;
        }

        public Builder setRating(String rating)
        {
            this.rating = rating;
            return this;
        }

        public Builder setUri(String uri)
        {
            this.uri = uri;
            return this;
        }

        public VideoMeta build()
        {
            // Each call makes a new VideoMeta from the current values, so one builder can produce
            // several instances, and later setter calls don't change ones already built.
            return new VideoMeta(id, category, title, subtitle, videoUrl,
                    bgImageUrl, cardImageUrl, studio, rating, uri);
        }
    }
}
