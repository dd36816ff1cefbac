package app.model;

import java.util.ArrayList;

/**
 * One app of the ARMA app list (SimpleARMAService.GetApps). name is the package name and version
 * its version code as text.
 */
public class AppInfo {
    public String name = "";
    public long createdTime;
    public long releasedTime;
    public String launchPath = "";
    public String displayName = "";
    public ArrayList genres = new ArrayList();
    public String filename = "";
    public ArrayList downloadUrls = new ArrayList();
    public String rank = "";
    public String contentRating = "";
    public String publisher = "";
    public String studio = "";
    public String price = "";
    public long buildSize;
    public String downloadCount = "";
    public String language = "";
    public String version = "";
    public String description = "";
    public String releaseNotes = "";
    public String checksumType = "";
    public String checksum = "";
}
