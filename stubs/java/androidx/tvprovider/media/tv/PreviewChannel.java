// Stand-in for androidx.tvprovider.media.tv.PreviewChannel (androidx.tvprovider:tvprovider), not
// served here: only the members the app calls.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class PreviewChannel {
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_INTERNAL_PROVIDER_ID = "internal_provider_id";
    private static final String COLUMN_DISPLAY_NAME = "display_name";
    private static final String COLUMN_DESCRIPTION = "description";
    private static final String COLUMN_APP_LINK_INTENT_URI = "app_link_intent_uri";
    private static final String COLUMN_BROWSABLE = "browsable";

    private long id = -1;
    private String internalProviderId;
    private CharSequence displayName;
    private CharSequence description;
    private Uri appLinkIntentUri;
    private Uri logoUri;
    private boolean browsable;

    public long getId() {
        return id;
    }

    public String getInternalProviderId() {
        return internalProviderId;
    }

    public CharSequence getDisplayName() {
        return displayName;
    }

    public boolean isBrowsable() {
        return browsable;
    }

    ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_INTERNAL_PROVIDER_ID, internalProviderId);
        values.put(COLUMN_DISPLAY_NAME, displayName == null ? null : displayName.toString());
        values.put(COLUMN_DESCRIPTION, description == null ? null : description.toString());
        values.put(COLUMN_APP_LINK_INTENT_URI, appLinkIntentUri == null ? null : appLinkIntentUri.toString());
        return values;
    }

    static PreviewChannel fromCursor(Cursor cursor) {
        PreviewChannel channel = new PreviewChannel();
        int index;
        if ((index = cursor.getColumnIndex(COLUMN_ID)) >= 0) {
            channel.id = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex(COLUMN_INTERNAL_PROVIDER_ID)) >= 0) {
            channel.internalProviderId = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex(COLUMN_DISPLAY_NAME)) >= 0) {
            channel.displayName = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex(COLUMN_DESCRIPTION)) >= 0) {
            channel.description = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex(COLUMN_BROWSABLE)) >= 0) {
            channel.browsable = cursor.getInt(index) == 1;
        }
        return channel;
    }

    public static final class Builder {
        private final PreviewChannel channel = new PreviewChannel();

        public Builder() {
        }

        public Builder(PreviewChannel other) {
            channel.id = other.id;
            channel.internalProviderId = other.internalProviderId;
            channel.displayName = other.displayName;
            channel.description = other.description;
            channel.appLinkIntentUri = other.appLinkIntentUri;
            channel.logoUri = other.logoUri;
            channel.browsable = other.browsable;
        }

        public Builder setInternalProviderId(String internalProviderId) {
            channel.internalProviderId = internalProviderId;
            return this;
        }

        public Builder setDisplayName(CharSequence displayName) {
            channel.displayName = displayName;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            channel.description = description;
            return this;
        }

        public Builder setAppLinkIntentUri(Uri appLinkIntentUri) {
            channel.appLinkIntentUri = appLinkIntentUri;
            return this;
        }

        public Builder setLogo(Uri logoUri) {
            channel.logoUri = logoUri;
            return this;
        }

        public PreviewChannel build() {
            return channel;
        }
    }
}
