package store;

import app.config.BuildInfo;

/**
 * Which store updates a project: Cymerel's market (projects LTBOB00 and LTBOB01, the ones
 * CymerelUpdateChecker has a provider for), Google Play (Play builds), or else the ARMA service.
 */
public class StoreUtils {

    public static boolean isCymerelProject(String projectPrefix) {
        return "LTBOB00".equalsIgnoreCase(projectPrefix) || "LTBOB01".equalsIgnoreCase(projectPrefix);
    }

    public static boolean isGooglePlayProject(String projectPrefix) {
        return BuildInfo.isGooglePlay() && !isCymerelProject(projectPrefix);
    }

    /**
     * The project's version file, {"forceUpdate":…,"msg":…,"ver":…}, beside its bulletin.
     */
    public static String getStoreUrl(String projectPrefix) {
        if (projectPrefix == null || projectPrefix.isEmpty()) {
            return "";
        }
        return "https://bulletin.service.example/version/" + projectPrefix + ".json";
    }
}
