package app.model;

/**
 * EventBus event naming the user that a script or the remote page acts for.
 */
public class Credentials {
    private final String username;

    public Credentials(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
