/*
 * Thin BaseView subclass that only forwards its ViewConfig to the base constructor.
 */
package app.view;

import app.webp.ViewConfig;

import base.BaseView;

public class CustomAppView extends BaseView {

    public CustomAppView(ViewConfig viewConfig) {
        super(viewConfig);
    }
}
