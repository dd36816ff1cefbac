/*
 * View subclass that passes its ViewManager straight to the base constructor.
 */
package app.view2;

import x2.ViewManager;

public class ThemedView extends v2.BaseView {
    public ThemedView(ViewManager manager) {
        super(manager);
    }
}
