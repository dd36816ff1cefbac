/*
 * Mutable public holder for a count, title and URL, defaulting to zero and empty strings.
 */
package model;

public class ItemInfo {
    public int count = 0;
    public String title = "";
    public String url = "";
}
