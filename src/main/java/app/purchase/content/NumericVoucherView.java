/*
 * Provides a remote-control driven panel for entering a voucher as four number fields of up to
 * four digits each, then sends the joined code through the activity's purchase mode. The layout
 * depends on the UI version. The view switches between a NotLoggedView panel, which receives every
 * key, and an explanation mode in which handleKey moves a focus index over the fields and a submit
 * button. Typing digits advances focus from field to field and finally to the button.
 * setParentView shows the loading bar, and waitForLayout polls it before restoring the highlight.
 */
package app.purchase.content;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.config.BuildInfo;
import version.VersionChecker;
import com.js.litv.home.R;
import com.js.litv.purchase.face.PurchaseActivity;
import com.normedex.lib.view.ParentalEditText;
import util.KeyEvents;

import java.lang.reflect.Field;

public class NumericVoucherView extends FrameLayout{
	private final String tag = "JSPurchase(EnableVoucher)";
	private PurchaseActivity activity = null;
	private PurchaseArea callback = null;
	private Field cachedField = null;
	private View rootView = null;
	/**
	 * Fields use focus indices 0 to 3 and the button uses 4, and the focus code writes these as
	 * literals, so changing the field count also means changing 3 and 4 below.
	 */
	private final ParentalEditText numberInputs[] = new ParentalEditText[4];
	private Button inputButton = null;
	private TextView explanationView = null;
	private int focusIndex = 0; // current focus: 0-3 are the number inputs,
								// 4 is the submit button.
	private int previousIndex = 0; // switch between input and button

	private ProgressBar loadingBar = null;
	private FrameLayout contentSeat = null;
	private FrameLayout contentLayout = null;
	private NotLoggedView contentPanel = null;
	private boolean explanationShown = false;

	private int textSize = 0;
	private int focusedBackground = 0;
	private int normalBackground = 0;
	private int focusedTextColor = 0;
	private int altTextColor = 0;
	private int normalTextColor = 0;

	public NumericVoucherView(PurchaseActivity activity, PurchaseArea callback) {
		super(activity);
		this.activity = activity;
		this.callback = callback;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflateLayout(inflater);
		bindViews();
	}

	private boolean isAllFilled() {
		for (int i = 0; i < numberInputs.length; i++) {
			if (numberInputs[i].getText().length() <= 0) {
				return false;
			}
		}
		return true;
	}

	private void inflateLayout(LayoutInflater inflater) {
		// UI version 0 selects the first layout and any other value selects the v2 layout; both
		// must provide the ids bound below.
		if (VersionChecker.getUiVersion(getContext()) == 0) {
			rootView = inflater.inflate(R.layout.pcs_purchase_content_enable_voucher, this);
		} else {
			VersionChecker.getUiVersion(getContext());
			rootView = inflater.inflate(R.layout.pcs_purchase_content_enable_voucher_v2, this);
		}

		focusedTextColor = PurchaseResources.getFocusedTextColor(getContext());
		altTextColor = PurchaseResources.getSelectedTextColor(getContext());
		normalTextColor = PurchaseResources.getUnfocusedTextColor(getContext());

		focusedBackground = PurchaseResources.getTabFocusedBackground(getContext());
		textSize = PurchaseResources.getMenuSelectedBackground(getContext());
		normalBackground = PurchaseResources.getTabOnPanelUnfocusedBackground(getContext());
	}

	private void bindViews() {
		contentSeat = (FrameLayout) rootView.findViewById(R.id.main_content_seat);
		contentLayout = (FrameLayout) rootView.findViewById(R.id.main_content_layout);
		inputButton = (Button) rootView.findViewById(R.id.purchase_enable_voucher_btn_input);
		explanationView = (TextView) rootView.findViewById(R.id.purchase_enable_voucher_explanation);
		loadingBar = (ProgressBar) rootView.findViewById(R.id.purchase_enable_voucher_pb_loading);
		// Each field is found by an id name built from its index under the application id; a
		// failure on one field is printed and the loop continues with the next.
		for (int i = 0; i < numberInputs.length; i++) {
			try {
				String idStr = "purchase_enable_voucher_number_" + i;
				int id = getResources().getIdentifier(idStr, "id", BuildInfo.getApplicationId());
				numberInputs[i] = (ParentalEditText) rootView.findViewById(id);
				// The four-character limit matters because the digit handling moves focus on once
				// a field holds four characters.
				numberInputs[i].setMaxLength(4);

				numberInputs[i].setInputType(EditorInfo.TYPE_CLASS_NUMBER);
				// for parental dialog
				numberInputs[i].setParentalDialogTitle("請輸入兌換券4碼");
				numberInputs[i].setHint("輸入４碼");

				numberInputs[i].setFocusable(true);

				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		inputButton.setOnClickListener(submitClickListener);

		contentPanel = new NotLoggedView(activity, callback);
	}

	/**
	 * Indices 0 to 3 focus and color a field, and 4 only restyles the button; higher values change
	 * nothing.
	 */
	private void highlightFocus() {

		if (focusIndex <= 3) {
			numberInputs[focusIndex].requestFocus();
			numberInputs[focusIndex].setTextColor(focusedTextColor);
			
		} else if (focusIndex == 4) {
			inputButton.setBackgroundResource(focusedBackground);
			inputButton.setTextColor(focusedTextColor);
		}
	}

	/**
	 * Must run before focusIndex changes, or the element that had focus keeps its highlight.
	 */
	private void unhighlightFocus() {
		if (focusIndex <= 3) {
			numberInputs[focusIndex].clearFocus();
			numberInputs[focusIndex].setTextColor(Color.parseColor("#000000"));
			
		} else if (focusIndex == 4) {
			inputButton.setBackgroundResource(normalBackground);
			inputButton.setTextColor(normalTextColor);
		}
	}

	public void refresh() {
		contentPanel.reset();
	}

	// restores the focus highlight once loading has finished, polling every 100 ms
	public void waitForLayout() {
		activity.handler.post(new Runnable() {
			public void run() {
				// A GONE bar matches neither branch, so polling stops without any highlight.
				if (loadingBar.getVisibility() == INVISIBLE) {
					highlightFocus();
				} else if (loadingBar.getVisibility() == VISIBLE) {
					activity.handler.postDelayed(this, 100);
				}
			}
		});
	}

	/**
	 * In explanation mode the menu keeps focus while loading is visible, and otherwise the current
	 * element is highlighted again; in panel mode the panel restores its selection.
	 */
	public void handleBack() {
		if (explanationShown) {
			if (loadingBar.getVisibility() == VISIBLE) {
				callback.focusMenu();
			} else {
				highlightFocus();
			}
		} else {
			if (contentPanel != null) {
				contentPanel.highlightSelected();
			}
		}
	}

	@SuppressWarnings("static-access")
	public boolean handleKey(KeyEvent event) {
		// Until an explanation is shown, every key goes to the panel and is reported as handled.
		if (!explanationShown) {
			if (contentPanel != null) {
				contentPanel.onKeyEvent(event);
			}
			return true;
		}

		int keyCode = event.getKeyCode();
		if (event.getAction() == event.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// Right walks from 0 to 3 one field at a time and stops at 3; on the button it
				// does nothing.
				if (focusIndex < 3) {
					if (focusIndex >= 0 && focusIndex <= 3) {
						unhighlightFocus();
						focusIndex++;
					} else {
						return true;
					}
				} else {
					return true;
				}
				highlightFocus();
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				// Left steps back one field from 1 to 3, and from field 0 or the button it hands
				// focus to the menu. For example, at 4 the check 4 <= 3 fails and the button
				// branch calls focusMenu.
				if (focusIndex > 0) {
					if (focusIndex >= 0 && focusIndex <= 3) {
						unhighlightFocus();
						focusIndex--;
					} else if (focusIndex == 0 || focusIndex == 4) {
						unhighlightFocus();
						callback.focusMenu();
						return true;
					} else {
						return true;
					}
				} else {
					if (focusIndex == 0 || focusIndex == 4) {
						unhighlightFocus();
						callback.focusMenu();
						return true;
					} else {
						return true;
					}
				}
				highlightFocus();
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				// Up only works on the button and returns to the field saved by the down key.
				if (focusIndex == 4) {
					unhighlightFocus();
					focusIndex = previousIndex;
				
				} else {
					return true;
				}
				highlightFocus();
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				// Down from any field saves it in previousIndex and jumps to the button.
				if (focusIndex <= 3) {
					unhighlightFocus();
					previousIndex = focusIndex;
					focusIndex = 4;
					
				} else {
					return true;
				}
				highlightFocus();
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_BUTTON_A:
				// On the button, the fields are joined in order: 1234, 5678, 9012 and 3456 give
				// 1234567890123456, which is sent with true. If a field is empty, focus moves to
				// the first empty one and nothing is sent.
				if (focusIndex == 4) // button focused
				{
					String pass = "";
					if (isAllFilled()) {
						for (int i = 0; i < 4; i++) {
							pass += numberInputs[i].getText().toString();

						}
						activity.purchaseMode.sendCouponNumber(pass, true);
					} else {
						if (isAllFilled()) {
							return true;
						}
						for (int i = 0; i < numberInputs.length; i++) {

							if (numberInputs[i].getText().length() <= 0) {
								unhighlightFocus();
								focusIndex = i;
								highlightFocus();
								return true;
							}
						}
					}
					return true;
				}
				// On a field, confirm keys go to the normal FrameLayout dispatch.
				return super.dispatchKeyEvent(event);

			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_BUTTON_B:
				unhighlightFocus();
				callback.focusMenu();
				return true;

			case KeyEvent.KEYCODE_STAR:
			case KeyEvent.KEYCODE_DEL:
				// Field 0 is just cleared, and the button ignores the key. On fields 1 to 3 a
				// press clears the field, and a press on an already empty field moves back one.
				// For example, field 2 holding 12 is cleared first, and the next press moves focus
				// to field 1.
				if (focusIndex <= 0 || focusIndex > 3) {
					if (focusIndex == 0) {
						numberInputs[focusIndex].setText("");
					} else {
						return true;
					}
				} else {
					if (numberInputs[focusIndex].getText().length() > 0) {
						numberInputs[focusIndex].setText("");
					} else {
						if (numberInputs[focusIndex].getText().length() == 0) {
							unhighlightFocus();
							focusIndex--;
							highlightFocus();
						} else {
							return true;
						}
					}
				}
				
				break;

			default:
				// digit keys fill the focused input and move on when it holds 4 digits
				if (!KeyEvents.isDigitKey(event)) {
					return true;
				}

				// Digits are ignored while the button has focus.
				if (focusIndex > 3) {
					return true;
				}
				numberInputs[focusIndex].append(String.valueOf(event.getNumber()));
				// On fields 0 to 2, focus moves on once the field holds four digits. For example,
				// typing 1, 2, 3, 4 into field 0 moves focus to field 1 on the fourth digit, and
				// highlightFocus then styles whichever field is current.
				if (focusIndex < 3) {
					unhighlightFocus();
					if (numberInputs[focusIndex].getText().length() >= 4) {
						focusIndex++;
					}
				} else if (focusIndex == 3) {
					// On the last field, focus moves to the button only when every field has text
					// and this one holds four digits, saving 3 so up can return to it; otherwise
					// the method returns with the field still highlighted.
					if (isAllFilled()) {
						unhighlightFocus();
						if (numberInputs[focusIndex].getText().length() >= 4) {
							previousIndex = focusIndex;
							focusIndex++;
						}
					} else {
						return true;
					}

				}
				highlightFocus();
				break;
			}
		}
		return true;
	}

	/**
	 * The highlight is cleared before the index resets to field 0, so the old element loses its
	 * style.
	 */
	public void clearInputs() {
		unhighlightFocus();
		focusIndex = 0;
		for (int i = 0; i < numberInputs.length; i++) {
			numberInputs[i].setText("");
		}
	}

	/**
	 * The panel is removed before it is re-added, because addView throws for a child that already
	 * has a parent.
	 */
	public void hideExplanation() {
		explanationShown = false;
		contentLayout.setVisibility(View.INVISIBLE);
		contentSeat.removeViewInLayout(contentPanel);
		contentSeat.addView(contentPanel);
		loadingBar.setVisibility(INVISIBLE);
	}

	/**
	 * The first switch from panel mode resets the panel selection and gives focus to the menu;
	 * repeated calls only replace the text. Hiding the loading bar ends any pending waitForLayout
	 * poll with a highlight.
	 */
	public void setExplanantionText(Spanned spanned) {
		if (!explanationShown && contentPanel != null) {
			contentPanel.resetSelection();
			callback.focusMenu();
		}
		explanationShown = true;
		contentLayout.setVisibility(View.VISIBLE);
		contentSeat.removeViewInLayout(contentPanel);
		explanationView.setText(spanned);
		loadingBar.setVisibility(INVISIBLE);
	}

	/**
	 * Unlike the confirm key, a click first moves the highlight to the button, so a failed fill
	 * check then moves it on to the first empty field.
	 */
	private View.OnClickListener submitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			unhighlightFocus();
			focusIndex = 4;
			highlightFocus();
			String pass = "";
			if (isAllFilled()) {
				for (int i = 0; i < 4; i++) {
					pass += numberInputs[i].getText().toString();
				}
				activity.purchaseMode.sendCouponNumber(pass, true);
			} else {
				if (isAllFilled()) {
					return;
				}
				for (int i = 0; i < numberInputs.length; i++) {

					if (numberInputs[i].getText().length() <= 0) {
						unhighlightFocus();
						focusIndex = i;
						highlightFocus();
						return;
					}
				}
			}

		}
	};

	/**
	 * Resets focus to field 0 and shows the loading bar for waitForLayout. The target parent and
	 * the current parent both lose all their children, so this view becomes parentView's only
	 * child.
	 */
	public void setParentView(ViewGroup parentView) {
		focusIndex = 0;
		loadingBar.setVisibility(VISIBLE);
		
		if (parentView.getChildCount() > 0) {
			parentView.removeAllViews();
		}
		if (getParent() != null) {
			ViewGroup viewParent = (ViewGroup) getParent();
			viewParent.removeAllViews();
		}
		parentView.addView(this);
		inputButton.requestFocus();
	}

}
