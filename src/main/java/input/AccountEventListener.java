package input;

/**
 * Told by the channel player when the viewer has to log in, or when an account event arrives.
 */
public interface AccountEventListener {
    void onLoginRequired();

    void onAccountEvent();
}
