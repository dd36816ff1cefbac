/*
 * Holds one shared, mutable retry limit that starts at 5.
 */
package app.device3;

public abstract class Defaults {
    public static int maxRetries = 5;
}
