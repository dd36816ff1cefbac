/*
 * Manages favorite channels by CDN code; add and remove report the updated favorites, or an error
 * code and message, through FavoriteCallback.
 */
package app.channel2;

import java.util.List;

public interface FavoriteService {
    interface FavoriteCallback { void onSuccess(List res);
        void onError(String code, String msg);
    }

    void removeFavorite(String cdnCode, FavoriteCallback cb);

    boolean isFavorite(String cdnCode);

    void addFavorite(String cdnCode, FavoriteCallback cb);

    List getFavorites();

}
