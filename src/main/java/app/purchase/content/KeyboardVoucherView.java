/*
 * Provides a remote-control driven panel for entering one alphanumeric voucher code and sending it
 * through the activity's purchase mode. The view has two modes. While no explanation is shown,
 * every key goes to an embedded NotLoggedView panel. After setExplanantionText runs, handleKey
 * moves a focus index between the input and a submit button. setParentView attaches the view and
 * shows the loading bar, and waitForLayout polls that bar before it restores the highlight. The
 * focus index is the state that the key handler, the click listener and the highlight helpers
 * share.
 */
package app.purchase.content;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.config.BuildInfo;
import com.js.litv.home.R;
import com.js.litv.purchase.face.PurchaseActivity;
import com.normedex.lib.view.KeyboardEngEditText;
import util.KeyEvents;

import java.lang.reflect.Field;

public class KeyboardVoucherView extends FrameLayout{
	private final String tag = "JSPurchase(EnableVoucherFake)";
	private PurchaseActivity activity = null;
	private PurchaseArea callback = null;
	private Field cachedField = null;
	private View rootView = null;
	/**
	 * The array length sets the focus range used throughout: inputs sit at 0 to length-1 and the
	 * button at length, which here means 0 and 1.
	 */
	private final KeyboardEngEditText keyboardInputs[] = new KeyboardEngEditText[1]; // single input of up to 20 characters
	private Button inputButton = null;
	private TextView explanationView = null;
	private int focusIndex = 0; // current focus: the inputs, then
								// keyboardInputs.length for the submit button.
	private int previousIndex = 0; // switch between input and button

	private ProgressBar loadingBar = null;
	private FrameLayout contentSeat = null;
	private FrameLayout contentLayout = null;
	private NotLoggedView contentPanel = null;
	/**
	 * False while the NotLoggedView panel fills the content seat and receives every key;
	 * setExplanantionText sets it and hideExplanation clears it.
	 */
	private boolean explanationShown = false;

	private int textSize = 0;
	private int focusedBackground = 0;
	private int normalBackground = 0;
	private int focusedTextColor = 0;
	private int altTextColor = 0;
	private int normalTextColor = 0;

	/**
	 * The layout is inflated before binding, because bindViews looks up children on the inflated
	 * root.
	 */
	public KeyboardVoucherView(PurchaseActivity activity, PurchaseArea callback) {
		super(activity);
		this.activity = activity;
		this.callback = callback;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflateLayout(inflater);
		bindViews();
	}

	/**
	 * Returns false at the first empty input, so a code is only sent when every slot holds text.
	 */
	private boolean isAllFilled() {
		for (int i = 0; i < keyboardInputs.length; i++) {
			if (keyboardInputs[i].getText().length() <= 0) {
				return false;
			}
		}
		return true;
	}

	private void inflateLayout(LayoutInflater inflater) {
		// Inflating with this view as root attaches the layout's children directly to this
		// FrameLayout.
		rootView = inflater.inflate(R.layout.pcs_purchase_content_enable_voucher_v2_fake, this);

		focusedTextColor = PurchaseResources.getFocusedTextColor(getContext());
		altTextColor = PurchaseResources.getSelectedTextColor(getContext());
		normalTextColor = PurchaseResources.getUnfocusedTextColor(getContext());

		focusedBackground = PurchaseResources.getTabFocusedBackground(getContext());
		textSize = PurchaseResources.getMenuSelectedBackground(getContext());
		normalBackground = PurchaseResources.getTabOnPanelUnfocusedBackground(getContext());
	}

	/**
	 * Fixed children are found by id, and each input by an id name built from its index, so input
	 * i must exist as purchase_enable_voucher_number_i under the application id. A failure on one
	 * input is printed and the loop moves on to the next.
	 */
	private void bindViews() {
		contentSeat = (FrameLayout) rootView.findViewById(R.id.main_content_seat);
		contentLayout = (FrameLayout) rootView.findViewById(R.id.main_content_layout);
		inputButton = (Button) rootView.findViewById(R.id.purchase_enable_voucher_btn_input);
		explanationView = (TextView) rootView.findViewById(R.id.purchase_enable_voucher_explanation);
		loadingBar = (ProgressBar) rootView.findViewById(R.id.purchase_enable_voucher_pb_loading);
		for (int i = 0; i < keyboardInputs.length; i++) {
			try {
				String idStr = "purchase_enable_voucher_number_" + i;
				int id = getResources().getIdentifier(idStr, "id", BuildInfo.getApplicationId());
				keyboardInputs[i] = (KeyboardEngEditText) rootView.findViewById(id);
				keyboardInputs[i].setMaxLength(20);

				keyboardInputs[i].setInputType(KeyboardEngEditText.KEYBOARD_INPUT_TYPE);
				// for parental dialog
				keyboardInputs[i].setParentalDialogTitle("請輸入活動序號");
				// The same prompt text serves as both the dialog title and the empty-field hint.
				keyboardInputs[i].setHint("請輸入活動序號");

				keyboardInputs[i].setFocusable(true);

				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The click path repeats what the confirm keys do when the button has focus.
		inputButton.setOnClickListener(submitClickListener);

		// The panel is created here but is only placed into the content seat by hideExplanation.
		contentPanel = new NotLoggedView(activity, callback);
	}

	/**
	 * Index 0 to length-1 focuses and colors an input, and index length only restyles the button
	 * without requesting focus; any other value changes nothing.
	 */
	private void highlightFocus() {

		if (focusIndex <= keyboardInputs.length -1) {
			keyboardInputs[focusIndex].requestFocus();
			keyboardInputs[focusIndex].setTextColor(focusedTextColor);
			
		} else if (focusIndex == keyboardInputs.length) {
			inputButton.setBackgroundResource(focusedBackground);
			inputButton.setTextColor(focusedTextColor);
		}
	}

	/**
	 * Undoes highlightFocus for the current index, so callers must run it before they change
	 * focusIndex or the old element keeps its style.
	 */
	private void unhighlightFocus() {
		if (focusIndex <= keyboardInputs.length -1) {
			keyboardInputs[focusIndex].clearFocus();
			keyboardInputs[focusIndex].setTextColor(Color.parseColor("#000000"));
			
		} else if (focusIndex == keyboardInputs.length) {
			inputButton.setBackgroundResource(normalBackground);
			inputButton.setTextColor(normalTextColor);
		}
	}

	/**
	 * Only the embedded panel is reset; the inputs and the focus index keep their state.
	 */
	public void refresh() {
		contentPanel.reset();
	}

	// restores the focus highlight once loading has finished, polling every 100 ms
	public void waitForLayout() {
		activity.handler.post(new Runnable() {
			public void run() {
				// If the bar is GONE, neither branch matches and polling stops without any
				// highlight.
				if (loadingBar.getVisibility() == INVISIBLE) {
					highlightFocus();
				} else if (loadingBar.getVisibility() == VISIBLE) {
					activity.handler.postDelayed(this, 100);
				}
			}
		});
	}

	/**
	 * In explanation mode the menu keeps focus while loading is still visible, and otherwise the
	 * last focused element is highlighted again; in panel mode the panel restores its own
	 * selection.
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
		// Until an explanation is shown, every key of any action goes to the panel and is reported
		// as handled.
		if (!explanationShown) {
			if (contentPanel != null) {
				contentPanel.onKeyEvent(event);
			}
			return true;
		}

		int keyCode = event.getKeyCode();
		// Only key-down events move focus; key-up and other actions fall through to the final
		// return and are consumed.
		if (event.getAction() == event.ACTION_DOWN) {
			switch (keyCode) {
			// With one input, index 0 is also the last input, so right moves nowhere from either
			// the input or the button and returns early.
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (focusIndex >= 0 && focusIndex <= keyboardInputs.length -1 ) {
					if (focusIndex < keyboardInputs.length -1) {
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

			// Left from the input or from the button both end in callback.focusMenu. For example,
			// focusIndex 1 fails the range check 1 <= 0, matches the button branch, clears the
			// highlight and returns focus to the menu.
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (focusIndex > 0) {
					if (focusIndex >= 0 && focusIndex <= keyboardInputs.length -1) {
						unhighlightFocus();
						focusIndex--;
					} else if (focusIndex == 0 || focusIndex == keyboardInputs.length) {
						unhighlightFocus();
						callback.focusMenu();
						return true;
					} else {
						return true;
					}
				} else {
					if (focusIndex == 0 || focusIndex == keyboardInputs.length) {
						unhighlightFocus();
						callback.focusMenu();
						return true;
					} else {
						return true;
					}
				}
				highlightFocus();
				break;
			// Up is handled only on the button and returns to the input that the down key saved in
			// previousIndex.
			case KeyEvent.KEYCODE_DPAD_UP:
				if (focusIndex == keyboardInputs.length) {
					unhighlightFocus();
					focusIndex = previousIndex;
				
				} else {
					return true;
				}
				highlightFocus();
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				// Down stores the current input so that a later up can come back to it.
				if (focusIndex <= keyboardInputs.length -1) {
					unhighlightFocus();
					previousIndex = focusIndex;
					focusIndex = keyboardInputs.length;
					
				} else {
					return true;
				}
				highlightFocus();
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_BUTTON_A:
				// On the button, the inputs are joined in index order and sent with false as the
				// second argument. If one is empty, focus jumps to the first empty input and
				// nothing is sent.
				if (focusIndex == keyboardInputs.length) // button focused
				{
					String pass = "";
					if (isAllFilled()) {
						for (int i = 0; i < keyboardInputs.length; i++) {
							pass += keyboardInputs[i].getText().toString();

						}
						activity.purchaseMode.sendCouponNumber(pass, false);
					} else {
						if (isAllFilled()) {
							return true;
						}
						for (int i = 0; i < keyboardInputs.length; i++) {

							if (keyboardInputs[i].getText().length() <= 0) {
								unhighlightFocus();
								focusIndex = i;
								highlightFocus();
								return true;
							}
						}
					}
					return true;
				}
				// On an input, confirm keys go to the normal FrameLayout dispatch so the focused
				// input can handle them.
				return super.dispatchKeyEvent(event);

			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_BUTTON_B:
				// The highlight is cleared first so no input or button stays styled while the menu
				// owns focus.
				unhighlightFocus();
				callback.focusMenu();
				return true;

			case KeyEvent.KEYCODE_STAR:
			case KeyEvent.KEYCODE_DEL:
				// For later inputs, the first press clears the text and a press on an already
				// empty input steps back one. Here the range 1 to 0 is empty, so index 0 is just
				// cleared and the button ignores the key.
				if (focusIndex > 0 && focusIndex <= keyboardInputs.length -1) {
					if (keyboardInputs[focusIndex].getText().length() > 0) {
						keyboardInputs[focusIndex].setText("");
					} else {
						if (keyboardInputs[focusIndex].getText().length() == 0) {
							unhighlightFocus();
							focusIndex--;
							highlightFocus();
						} else {
							return true;
						}
					}
				} else {
					if (focusIndex == 0) {
						keyboardInputs[focusIndex].setText("");
					} else {
						return true;
					}
				}
				
				break;

			default:
				// digit keys are appended to the focused input
				if (!KeyEvents.isDigitKey(event)) {
					return true;
				}

				// Digits are ignored while the button has focus.
				if (focusIndex > keyboardInputs.length -1) {
					return true;
				}
				keyboardInputs[focusIndex].append(String.valueOf(event.getNumber()));
				// With one input, the index is 0, which matches neither branch below, so the
				// method returns after appending without moving focus.
				if (focusIndex < keyboardInputs.length -1) {
					unhighlightFocus();
					if (keyboardInputs[focusIndex].getText().length() >= keyboardInputs.length) {
						focusIndex++;
					}
				} else if (focusIndex == 3) {
					if (isAllFilled()) {
						unhighlightFocus();
						if (keyboardInputs[focusIndex].getText().length() >= keyboardInputs.length) {
							previousIndex = focusIndex;
							focusIndex++;
						}
					} else {
						return true;
					}

				} else {
					return true;
				}
				highlightFocus();
				break;
			}
		}
		// Apart from the super.dispatchKeyEvent case, every path returns true, so the key is
		// always reported as consumed.
		return true;
	}

	/**
	 * The highlight is cleared before the index is reset so the style leaves the element that had
	 * focus.
	 */
	public void clearInputs() {
		unhighlightFocus();
		focusIndex = 0;
		for (int i = 0; i < keyboardInputs.length; i++) {
			keyboardInputs[i].setText("");
		}
	}

	/**
	 * Returns to panel mode by hiding the explanation layout and putting the panel back into the
	 * seat. The panel is removed first because ViewGroup.addView throws for a child that already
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
	 * Switches to explanation mode. On the first switch from panel mode, the panel's selection is
	 * reset and focus moves to the menu; later calls only replace the text. Hiding the loading bar
	 * lets a pending waitForLayout poll restore the highlight.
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
	 * The button click sets the focus index to the button without restyling, then runs the same
	 * fill check and send as the confirm keys.
	 */
	private View.OnClickListener submitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			focusIndex = keyboardInputs.length;
			String pass = "";
			if (isAllFilled()) {
				for (int i = 0; i < keyboardInputs.length; i++) {
					pass += keyboardInputs[i].getText().toString();
				}
				activity.purchaseMode.sendCouponNumber(pass, false);
			} else {
				if (isAllFilled()) {
					return;
				}
				for (int i = 0; i < keyboardInputs.length; i++) {

					if (keyboardInputs[i].getText().length() <= 0) {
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
	 * Focus is reset to the input, and the loading bar is shown for waitForLayout to poll. The
	 * target parent and this view's current parent both lose all their children before this view
	 * is added, so it ends up as parentView's only child.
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
