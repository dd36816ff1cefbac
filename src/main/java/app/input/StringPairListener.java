package app.input;

/**
 * Listener receiving a pair of strings
 */
public interface StringPairListener {
    /**
     * @param type The key
     * @param value The value
     */
    void onValuesSet(String type, String value);
}
