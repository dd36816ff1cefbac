package app.model;

/**
 * EventBus event that reports a player state change to the script service.
 */
public class PlayerEvent {
    private final String detail;

    public PlayerEvent(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
