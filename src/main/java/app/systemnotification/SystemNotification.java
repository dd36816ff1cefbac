package app.systemnotification;

/**
 * A bulletin notice: {"id","title","message","img","level","uri","uri_caption"}. img is a path
 * under the bulletin server, level is info, warn or error, raw keeps the whole JSON text.
 */
public class SystemNotification {
    public String id;
    public String title;
    public String message;
    public String img;
    public String level;
    public String uri;
    public String uriCaption;
    public String raw;
}
