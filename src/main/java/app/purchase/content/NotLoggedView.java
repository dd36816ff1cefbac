/*
 * Shows a two-button prompt, with login at index 0 and sign-in at index 1, inside
 * EnabledServiceView when there is no service data. selectedIndex tracks the highlighted button,
 * and left and right keys move it between the two. Left on the first button or Back returns focus
 * to the menu, and Enter passes the selected index to the activity's loginOrRegister. The
 * enclosing view controls when its highlight appears, through highlightSelected, and when it
 * clears, through reset and resetSelection.
 */
package app.purchase.content;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import version.VersionChecker;
import com.js.litv.home.R;
import com.js.litv.purchase.face.PurchaseActivity;

public class NotLoggedView extends FrameLayout
{
  private View rootView = null;
  private PurchaseActivity activity = null;
  private PurchaseArea callback = null;

  private Button loginButton = null;
  private Button signInButton = null;
  private final Button[] buttons = new Button[2];
  private int selectedIndex = 0;
  private int loginTextColor = 0;
  private int focusBackgroundRes = 0;
  private int normalBackgroundRes = 0;
  private int focusTextColor = 0;
  private int secondaryTextColor = 0;
  private int normalTextColor = 0;
  /**
   * Clicking the button that is already selected triggers login. A first click on the other button
   * only moves the selection to it.
   */
  private final View.OnClickListener loginClickListener = new View.OnClickListener()
  {
    public void onClick(View view) {
      if (NotLoggedView.this.selectedIndex == 0) {
        NotLoggedView.this.notifySelected();
      }
      NotLoggedView.this.unhighlightButton();
      NotLoggedView.this.selectedIndex = 0;
      NotLoggedView.this.highlightButton();
      NotLoggedView.this.callback.showContent();
    }
  };

  private final View.OnClickListener signInClickListener = new View.OnClickListener()
  {
    public void onClick(View view) {
      if (NotLoggedView.this.selectedIndex == 1) {
        NotLoggedView.this.notifySelected();
      }
      NotLoggedView.this.unhighlightButton();
      NotLoggedView.this.selectedIndex = 1;
      NotLoggedView.this.highlightButton();
      NotLoggedView.this.callback.showContent();
    }
  };

  public NotLoggedView(PurchaseActivity purchaseActivity, PurchaseArea purchaseArea)
  {
    super(purchaseActivity);

    this.activity = purchaseActivity;
    this.callback = purchaseArea;

    LayoutInflater inflater = (LayoutInflater)purchaseActivity.getSystemService("layout_inflater");
    inflateLayout(inflater);
    bindButtons();
  }

  /**
   * resetSelection runs after focusMenu and puts the selection back on the login button, so the
   * next entry starts there.
   */
  private void exitNotLogged() {
    unhighlightButton();
    this.callback.focusMenu();
    resetSelection();
  }

  /**
   * A layout version of 0 selects the original layout, and any other value selects v2. The
   * background and text colours cached here are read by highlightButton and unhighlightButton.
   */
  private void inflateLayout(LayoutInflater inflater)
  {
    if (VersionChecker.getLayoutVersion(getContext()) == 0)
      this.rootView = inflater.inflate(R.layout.pcs_not_logged, this);
    else {
      VersionChecker.getLayoutVersion(getContext());
      this.rootView = inflater.inflate(R.layout.pcs_not_logged_v2, this);
    }

    this.focusTextColor = PurchaseResources.getFocusedTextColor(getContext());
    this.secondaryTextColor = PurchaseResources.getSelectedTextColor(getContext());
    this.normalTextColor = PurchaseResources.getUnfocusedTextColor(getContext());
    this.focusBackgroundRes = PurchaseResources.getTabFocusedBackground(getContext());
    this.loginTextColor = PurchaseResources.getMenuSelectedBackground(getContext());
    this.normalBackgroundRes = PurchaseResources.getTabOnPanelUnfocusedBackground(getContext());
  }

  private void notifySelected()
  {
    // The index passed is 0 for login and 1 for sign-in, matching the button order in buttons.
    this.activity.loginOrRegister(this.selectedIndex);
  }

  private void bindButtons()
  {
    this.loginButton = ((Button)this.rootView.findViewById(R.id.login_btn));
    this.signInButton = ((Button)this.rootView.findViewById(R.id.sign_in_btn));
    // The array order sets the meaning of selectedIndex, with login at 0 and sign-in at 1.
    this.buttons[0] = this.loginButton;
    this.buttons[1] = this.signInButton;
    try {
      this.loginButton.setOnClickListener(this.loginClickListener);
      this.loginButton.setTag(new Integer(0));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    try {
      this.signInButton.setOnClickListener(this.signInClickListener);
      this.signInButton.setTag(new Integer(1));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void highlightButton() {
    this.buttons[this.selectedIndex].setBackgroundResource(this.focusBackgroundRes);
    this.buttons[this.selectedIndex].setTextColor(this.focusTextColor);
  }

  private void unhighlightButton() {
    this.buttons[this.selectedIndex].setBackgroundResource(this.normalBackgroundRes);
    this.buttons[this.selectedIndex].setTextColor(this.normalTextColor);
  }

  public void reset() {
    resetSelection();
  }

  public void setParentView(ViewGroup parent)
  {
  }

  public void highlightSelected() {
    highlightButton();
  }

  public boolean onKeyEvent(KeyEvent event) {
    int keyCode = event.getKeyCode();

    if (event.getAction() != KeyEvent.ACTION_DOWN)
    {
      return true;
    }

    switch (keyCode) {
    case KeyEvent.KEYCODE_DPAD_LEFT:
      // Left moves from sign-in to login. Left on login leaves the view for the menu.
      if (this.selectedIndex != 0) {
        unhighlightButton();
        if (this.selectedIndex > 0) {
          this.selectedIndex -= 1;
        }
        highlightButton();
      }
      else {
        exitNotLogged();
      }
      break;
    case KeyEvent.KEYCODE_DPAD_RIGHT:
      unhighlightButton();
      // Right is clamped at index 1, so on sign-in it just highlights the same button again.
      if (this.selectedIndex < 1) {
        this.selectedIndex += 1;
      }
      highlightButton();
      break;
    case KeyEvent.KEYCODE_BACK:
    case KeyEvent.KEYCODE_BUTTON_B:
      exitNotLogged();
      break;
    case KeyEvent.KEYCODE_DPAD_CENTER:
    case KeyEvent.KEYCODE_ENTER:
    case KeyEvent.KEYCODE_BUTTON_A:
      // Enter acts on whichever button is highlighted. Every key is consumed, and non-down events
      // are ignored.
      notifySelected();
    }
    return true;
  }

  /**
   * The current button is unhighlighted before the index returns to 0, so no button stays lit
   * until highlightSelected is called again.
   */
  public void resetSelection() {
    unhighlightButton();
    this.selectedIndex = 0;
  }
}
