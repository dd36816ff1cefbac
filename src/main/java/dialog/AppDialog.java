package dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Base class of the app's dialogs.
 */
public class AppDialog extends Dialog {

    public AppDialog(Context context) {
        super(context);
    }

    public AppDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
