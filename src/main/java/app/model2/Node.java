/*
 * Plain public-field holder in which entries starts null, text starts empty and index starts at
 * zero.
 */
package app.model2;

import java.util.ArrayList;

public class Node {
    public ArrayList entries = null;
    public String text = "";
    public int index = 0;
}
