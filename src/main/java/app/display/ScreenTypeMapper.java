/*
 * Maps integer panel type codes to drawable constants held in Drawable2, with a device-model
 * override in the model-based variant.
 */
package app.display;

import android.os.Build;

import app.res.Drawable2;

public abstract class ScreenTypeMapper {

    public static int mapPanelType(int panelType) {
        // Only code 1 gets its own drawable; every other value, including 0 and negatives, gets
        // panelDefault.
        if (panelType == 1) {
            return Drawable2.panelTypeOne;
        } else {
            return Drawable2.panelDefault;
        }
    }

    public static int mapPanelTypeForModel(int panelType) {
        // Any device whose model name contains "BRAVIA" gets modelTypeOne, whatever the code.
        if (Build.MODEL.contains("BRAVIA")) {
            return Drawable2.modelTypeOne;
        }
        switch(panelType) {
            case 1:
                return Drawable2.modelTypeOne;
            case 2:
                return Drawable2.modelTypeTwo;
            case 3:
                return Drawable2.modelTypeThree;
            case 0:
            default:
                return Drawable2.modelDefault;
        }
    }

}
