/*
 * Defines the contract for a store of favorite series: it is set up with init, checked with
 * isReady, then read with loadFavorites and containsSeries and changed with addSeries,
 * addFavorite, removeSeries and remove. Results of the callback-style operations go to the nested
 * callback interfaces, and most operations may throw FavoriteException when the store is not set
 * up.
 */
package vod.favorite;

import android.content.Context;

import java.util.ArrayList;

import app.content.ContentInfo;
import app.error.ServiceError;

public interface FavoriteStore {

    /**
     * Checked exception for a store that cannot serve a call, for example before init has supplied
     * its settings.
     */
    class FavoriteException extends Exception {
        public FavoriteException(String msg) {
            super(msg);
        }
    }

    /**
     * Reports the series id on success or a ServiceError when adding or removing a series fails.
     */
    interface FavoriteCallback {
        void onSuccess(String seriesId);
        void onError(ServiceError serviceError);
    }

    /**
     * Result callback for addFavorite, passing a result string or a ServiceError.
     */
    interface Callback {
        void onSuccess(String result);
        void onFail(ServiceError serviceError);
    }

    /**
     * Receives the whole stored favorite list in one call.
     */
    interface FavoriteListCallback {
        void onLoaded(ArrayList<ContentInfo> list);
    }

    void reset();

    void loadFavorites(FavoriteListCallback callback) throws FavoriteException;

    boolean isReady();

    void removeSeries(String seriesId, FavoriteCallback callback) throws FavoriteException;

    boolean containsSeries(String seriesId) throws FavoriteException;

    /**
     * Supplies the settings every other call depends on; until it has given usable values, calls
     * can fail or report not ready.
     */
    void init(Context context, String[] strAppArgs, String acnt, String clientId, String serviceAuth);

    void addSeries(String serviceType, String seriesId, String title, String kind, String category, String assetType, String imageURL, FavoriteCallback callback) throws FavoriteException;

    void addFavorite(String contentType, String seriesId, String season, String episode, String videoType, String groupId, String contentId, Callback callback) throws FavoriteException;

    boolean isFilled() throws FavoriteException;

    boolean remove(String seriesId) throws FavoriteException;
}
