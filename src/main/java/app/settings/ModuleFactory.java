/*
 * Supplies the storage, config, download registry, key hasher, resource factory and options
 * objects that the cache setup uses. Each public getter delegates to a private create method that
 * builds a new instance on every call. Callers that need one shared object must therefore keep the
 * first result. The environment mode is the exception: it is read from the RuntimeSettings
 * singleton rather than built.
 */
package app.settings;

import app.download.store.DefaultRegistry;
import app.download.store.DownloadStore;

import cache.CacheModule;
import cache.DefaultStorage;

import resource.ResourceModule;

import core.CacheConfig;
import core.RuntimeSettings;

/**
 *  Service Locator
 *
 *  相依注入容器
 */
public class ModuleFactory {

    private CacheConfig.StorageProvider createStorageProvider() {
        return new DefaultStorage();
    }

    private CacheConfig.ConfigProvider createConfigProvider() {
        return new CacheModule.DefaultProvider();
    }

    private DownloadStore createRegistry() {
        return new DefaultRegistry();
    }

    /**
     * Only the enabled flag is set, to true; every other option keeps its builder default.
     */
    private ConfigOptions createOptions() {
        return new ConfigOptions.OptionsBuilder()
                .setEnabled(true)
                .build();
    }

    private CacheConfig.KeyHasher createKeyHasher() {
        return new DefaultKeyHasher();
    }

    private CacheConfig.ResourceFactory createResourceFactory() {
        return new ResourceModule.ResourceFactoryImpl();
    }

    /**
     * The field is read on each call, so a changed environmentMode is seen by the next caller.
     */
    private int readEnvironmentMode() {
        return RuntimeSettings.getInstance().environmentMode;
    }

    public CacheConfig.StorageProvider getStorageProvider() {
        return createStorageProvider();
    }

    public CacheConfig.ConfigProvider getConfigProvider() {
        return createConfigProvider();
    }

    public DownloadStore getRegistry() {
        return createRegistry();
    }

    public ConfigOptions getOptions() {
        return createOptions();
    }

    public CacheConfig.KeyHasher getKeyHasher() {
        return createKeyHasher();
    }

    public CacheConfig.ResourceFactory getResourceFactory() {
        return createResourceFactory();
    }

    public int getEnvironmentMode() {
        return readEnvironmentMode();
    }
}
