package app.model;

/**
 * EventBus event carrying one status line of a running script ("[name]:value").
 */
public class SessionToken {
    private final String value;

    public SessionToken(String value) {
        this.value = value;
    }
}
