/*
 * Maps each visual role in the purchase screens to a resource: button and tab backgrounds, text
 * colors, and radio and check-box marks. The original set is chosen when VersionChecker.getVersion
 * returns 0, and a second set for any other value. Every lookup asks for the version again on each
 * call, so nothing is cached and each result follows the version at call time. The getters at the
 * end read pixel sizes from dimension resources or reuse the circle drawables. The payment confirm
 * panels read their colors and backgrounds here once while inflating.
 */
package app.purchase.content;

import android.content.Context;
import android.graphics.Color;

import com.js.litv.home.R;
import version.VersionChecker;

/**
 * Abstract with only static methods, so callers use it without an instance.
 */
public abstract class PurchaseResources {
	
	/**
	 * Returns a drawable resource id, not a Drawable, for use with calls such as
	 * setBackgroundResource. In the non-zero branch it gives the same drawable as the menu, tab
	 * and program focus getters.
	 */
	public static int getFocusedButtonBackground(Context context) {
		int buttonId = 0;
		if(VersionChecker.getVersion(context)==0) {
			buttonId = R.drawable.pcs_app_btn_focused;
		} 
		else {
			VersionChecker.getVersion(context);
			buttonId = R.drawable.pcs_purchase_menu_btn_focused_v2;
		}
		return buttonId;
	}
	
	public static int getSelectedButtonBackground(Context context) {
		int buttonId = 0;
		if(VersionChecker.getVersion(context)==0) {
			buttonId = R.drawable.pcs_app_btn_selected;
		} 
		else {
			VersionChecker.getVersion(context);
			buttonId = R.drawable.pcs_purchase_menu_btn_selected_v2;
		}
		return buttonId;
	}
	
	public static int getUnfocusedButtonBackground(Context context) {
		int buttonId = 0;
		if(VersionChecker.getVersion(context)==0) {
			buttonId = R.drawable.pcs_app_btn_unfocus;
		}
		else {
			VersionChecker.getVersion(context);
			buttonId = R.drawable.pcs_purchase_menu_btn_unfocus_v2;
		}
		return buttonId;
	}
	
	/**
	 * Focused and selected text colors are identical in both branches, so these two roles look the
	 * same.
	 */
	public static int getFocusedTextColor(Context context) {
		int textColor = 0;
		if(VersionChecker.getVersion(context)==0) {
			// Color.parseColor turns a "#RRGGBB" string into an opaque color int and throws
			// IllegalArgumentException on a malformed string.
			textColor = Color.parseColor("#30083a");
		} 
		else {
			VersionChecker.getVersion(context);
			textColor = Color.WHITE;
		}
		return textColor;
	}
	
	public static int getSelectedTextColor(Context context) {
		int textColor = 0;
		if(VersionChecker.getVersion(context)==0) {
			textColor = Color.parseColor("#30083a");
		} 
		else {
			VersionChecker.getVersion(context);
			textColor = Color.WHITE;
		}
		return textColor;
	}
	
	public static int getUnfocusedTextColor(Context context) {
		int textColor = 0;
		if(VersionChecker.getVersion(context)==0) {
			textColor = Color.parseColor("#ffffff");
		}
		else {
			VersionChecker.getVersion(context);
			// Written as a raw ARGB int with alpha 0xff, so it is fully opaque; a bare 0xb7b6b6
			// would have alpha 0 and be transparent.
			textColor = 0xffb7b6b6;
		}
		return textColor;
	}
	
	/**
	 * Returns the same ids as getTabFocusedBackground in both branches. They are separate methods,
	 * though, so changing one leaves the other as it is.
	 */
	public static int getMenuFocusedBackground(Context context) {
		int buttonId = 0;
		if(VersionChecker.getVersion(context)==0) {
			buttonId = R.drawable.pcs_purchase_menu_btn_focused;
		} 
		else {
			VersionChecker.getVersion(context);
			buttonId = R.drawable.pcs_purchase_menu_btn_focused_v2;
		}
		return buttonId;
	}
	
	/**
	 * Same pair as getTabOnPanelUnfocusedBackground. It differs from getMenuUnfocusedBackground
	 * only in the non-zero branch, where it uses the on-panel drawable.
	 */
	public static int getMenuOnPanelUnfocusedBackground(Context context) {
		int buttonId = 0;
		if(VersionChecker.getVersion(context)==0) {
			buttonId = R.drawable.pcs_purchase_menu_btn_unfocus;
		} 
		else {
			VersionChecker.getVersion(context);
			buttonId = R.drawable.pcs_purchase_menu_btn_on_panel_unfocus_v2;
		}
		return buttonId;
	}
	
	/**
	 * The program button has its own drawables only in version 0; otherwise it reuses the menu
	 * button drawables.
	 */
	public static int getProgramFocusBackground(Context context) {
		int buttonId = 0;
		if(VersionChecker.getVersion(context)==0) {
			buttonId = R.drawable.pcs_program_btn_focus;
		} 
		else {
			VersionChecker.getVersion(context);
			buttonId = R.drawable.pcs_purchase_menu_btn_focused_v2;
		}
		return buttonId;
	}
	
	public static int getProgramUnfocusBackground(Context context) {
		int buttonId = 0;
		if(VersionChecker.getVersion(context)==0) {
			buttonId = R.drawable.pcs_program_btn_unfocus;
		} 
		else {
			VersionChecker.getVersion(context);
			buttonId = R.drawable.pcs_purchase_menu_btn_unfocus_v2;
		}
		return buttonId;
	}
	
	/**
	 * The focus background the payment confirm panels apply to their highlighted button.
	 */
	public static int getTabFocusedBackground(Context context) {
		int buttonId = 0;
		if(VersionChecker.getVersion(context)==0) {
			buttonId = R.drawable.pcs_purchase_menu_btn_focused;
		} 
		else {
			VersionChecker.getVersion(context);
			buttonId = R.drawable.pcs_purchase_menu_btn_focused_v2;
		}
		return buttonId;
	}
	
	/**
	 * The background the payment confirm panels apply to their button that is not highlighted.
	 */
	public static int getTabOnPanelUnfocusedBackground(Context context) {
		int buttonId = 0;
		if(VersionChecker.getVersion(context)==0) {
			buttonId = R.drawable.pcs_purchase_menu_btn_unfocus;
		} 
		else {
			VersionChecker.getVersion(context);
			buttonId = R.drawable.pcs_purchase_menu_btn_on_panel_unfocus_v2;
		}
		return buttonId;
	}
	
	public static int getMenuSelectedBackground(Context context) {
		int buttonId = 0;
		if(VersionChecker.getVersion(context)==0) {
			buttonId = R.drawable.pcs_purchase_menu_btn_selected;
		} 
		else {
			VersionChecker.getVersion(context);
			buttonId = R.drawable.pcs_purchase_menu_btn_selected_v2;
		}
		return buttonId;
	}
	
	public static int getMenuUnfocusedBackground(Context context) {
		int buttonId = 0;
		if(VersionChecker.getVersion(context)==0) {
			buttonId = R.drawable.pcs_purchase_menu_btn_unfocus;
		} 
		else {
			VersionChecker.getVersion(context);
			buttonId = R.drawable.pcs_purchase_menu_btn_unfocus_v2;
		}
		return buttonId;
	}
	
	/**
	 * These circle drawables back the radio-mark getters at the end of the class.
	 */
	public static int getCircleSelectedDrawable(Context context) {
		int resId = 0;
		if(VersionChecker.getVersion(context)==0) {
			resId = R.drawable.pcs_circle_select;
		} 
		else {
			VersionChecker.getVersion(context);
			resId = R.drawable.pcs_circle_select_v2;
		}
		return resId;
	}
	
	public static int getCircleUnselectedDrawable(Context context) {
		int resId = 0;
		if(VersionChecker.getVersion(context)==0) {
			resId = R.drawable.pcs_circle_unfocus_unselect;
		} 
		else {
			VersionChecker.getVersion(context);
			resId = R.drawable.pcs_circle_unfocus_unselect_v2;
		}
		return resId;
	}
	
	/**
	 * Check-box drawables for the normal and selected states, switched by the same version rule.
	 */
	public static int getCheckBoxNormalDrawable(Context context) {
		int resId = 0;
		if(VersionChecker.getVersion(context)==0) {
			resId = R.drawable.pcs_selector_check_box_state_normal;
		} 
		else {
			VersionChecker.getVersion(context);
			resId = R.drawable.pcs_selector_check_box_state_normal_v2;
		}
		return resId;
	}
	
	public static int getCheckBoxSelectedDrawable(Context context) {
		int resId = 0;
		if(VersionChecker.getVersion(context)==0) {
			resId = R.drawable.pcs_selector_check_box_state_selected;
		} 
		else {
			VersionChecker.getVersion(context);
			resId = R.drawable.pcs_selector_check_box_state_selected_v2;
		}
		return resId;
	}

	/**
	 * The payment-form sizes, in pixels.
	 */
	public static int getIconSize(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.pcs_icon_size);
	}

	/**
	 * getDimensionPixelSize converts the dimension to whole pixels for the device density,
	 * rounding and keeping any non-zero size at least one pixel.
	 */
	public static int getIconSizeSmall(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.pcs_icon_size_small);
	}

	public static int getTextSize(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.pcs_text_size);
	}

	public static int getTextSizeSmall(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.pcs_text_size_small);
	}

	public static int getMarginSize(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.pcs_margin_size);
	}

	public static int getMarginSizeSmall(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.pcs_margin_size_small);
	}

	/**
	 * The radio marks of the payment form's choices.
	 */
	public static int getSelectedIcon(Context context) {
		// Delegates to the circle getter, so the mark follows the same version switch.
		return getCircleSelectedDrawable(context);
	}

	public static int getUnselectedIcon(Context context) {
		return getCircleUnselectedDrawable(context);
	}

	/**
	 * With a single purchase chosen, its option shows the selected mark and the monthly option the
	 * unselected one.
	 */
	public static int getSinglePurchaseIcon(Context context) {
		// A fixed mark, not derived from any stored choice; the caller decides when to show the
		// single and monthly marks.
		return getCircleSelectedDrawable(context);
	}

	/**
	 * Always the unselected circle, whatever the version.
	 */
	public static int getMonthlyPurchaseIcon(Context context) {
		return getCircleUnselectedDrawable(context);
	}
	
}
