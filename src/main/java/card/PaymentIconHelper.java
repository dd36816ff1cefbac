package card;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows a program's free-viewing banner on a card's payment icon: the text names the first known
 * banner code and the background level (a level-list) picks its colour; level 0 is no banner.
 */
public class PaymentIconHelper {
    private static final String[] CODES = {"A", "B", "E", "F", "S", "W"};
    private static final String[] LABELS = {"全套免費", "第1集免費", "免費", "登入免費", "7天免費", "週末免費"};

    public static void showPaymentIcon(TextView view, ArrayList<String> banners) {
        if (view == null) {
            return;
        }
        int level = 0;
        String text = "";
        if (banners != null) {
            for (String banner : banners) {
                for (int i = 0; banner != null && level == 0 && i < CODES.length; i++) {
                    if (CODES[i].equalsIgnoreCase(banner)) {
                        level = i + 1;
                        text = LABELS[i];
                    }
                }
            }
        }
        view.setText(text);
        Drawable background = view.getBackground();
        if (background != null) {
            background.setLevel(level);
        }
        view.setVisibility(level == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    public static void showPaymentIcons(TextView view, ArrayList<String> banners) {
        showPaymentIcon(view, banners);
    }

    public static void applyPaymentIcons(TextView view, ArrayList<String> banners) {
        showPaymentIcon(view, banners);
    }

    public static void applyIcons(TextView view, ArrayList<String> banners) {
        showPaymentIcon(view, banners);
    }
}
