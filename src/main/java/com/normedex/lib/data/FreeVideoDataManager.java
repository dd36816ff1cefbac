package com.normedex.lib.data;

import com.normedex.lib.data.callback.DataCallback;
import com.normedex.lib.data.freevideo.GetLegacyCategory;
import com.normedex.lib.data.freevideo.object.FreeVideoCategoryData;

import java.util.ArrayList;
import java.util.HashMap;

import app.config2.DataObject;
import app.error.ServiceError;

/**
 * Keeps the free video categories and their sub-categories once loaded, so that a category screen
 * can look them up by id, and loads the contents of a sub-category.
 */
public class FreeVideoDataManager {

    private static FreeVideoDataManager instance = null;

    private final ArrayList<FreeVideoCategoryData> categories = new ArrayList<FreeVideoCategoryData>();
    private final HashMap<String, ArrayList<FreeVideoCategoryData>> subCategories = new HashMap<String, ArrayList<FreeVideoCategoryData>>();

    public static synchronized FreeVideoDataManager getInstance() {
        if (instance == null)
            instance = new FreeVideoDataManager();
        return instance;
    }

    /** The loaded category with this id, or null. */
    public FreeVideoCategoryData getCategory(String categoryId) {
        if (categoryId == null)
            return null;
        for (FreeVideoCategoryData category : categories) {
            if (categoryId.equals(category.id))
                return category;
        }
        return null;
    }

    /** The sub-categories of a loaded category (empty when it has none). */
    public ArrayList<FreeVideoCategoryData> getSubCategories(String categoryId) {
        ArrayList<FreeVideoCategoryData> list = subCategories.get(categoryId);
        return list != null ? list : new ArrayList<FreeVideoCategoryData>();
    }

    /**
     * Loads the categories, then the sub-categories of each, and answers callback with the
     * category list once all are kept.
     */
    public void loadCategories(final String deviceId, final DataCallback callback) {
        FreeVideoApi.getInstance().getLegacyCategory(deviceId, new DataCallback() {
            @Override
            public void Success(DataObject response) {
                GetLegacyCategory data = (GetLegacyCategory) response.getData();
                categories.clear();
                subCategories.clear();
                categories.addAll(data.result);
                loadSubCategories(0, deviceId, response, callback);
            }

            @Override
            public void Fail(ServiceError error) {
                callback.Fail(error);
            }
        });
    }

    private void loadSubCategories(final int index, final String deviceId, final DataObject categoryResponse, final DataCallback callback) {
        if (index >= categories.size()) {
            callback.Success(categoryResponse);
            return;
        }
        final String categoryId = categories.get(index).id;
        FreeVideoApi.getInstance().getLegacySubCategory(categoryId, deviceId, new DataCallback() {
            @Override
            public void Success(DataObject response) {
                subCategories.put(categoryId, ((GetLegacyCategory) response.getData()).result);
                loadSubCategories(index + 1, deviceId, categoryResponse, callback);
            }

            @Override
            public void Fail(ServiceError error) {
                // A category without sub-categories is answered as an error (empty list).
                loadSubCategories(index + 1, deviceId, categoryResponse, callback);
            }
        });
    }

    public void loadContent(String categoryId, String deviceId, DataCallback callback) {
        FreeVideoApi.getInstance().getLegacyContent(categoryId, deviceId, callback);
    }
}
