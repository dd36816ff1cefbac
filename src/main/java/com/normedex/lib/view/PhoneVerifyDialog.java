/*
 * Phone-number entry dialog with an input, a confirmation input, an error line and two buttons.
 * Setters store texts and listeners in fields, and onCreate builds the view from them once: it
 * sizes the window, bindViews wires filters and key, focus, click and hover listeners, and then
 * focus is placed. The number is read live from the first input, and full length means exactly
 * maxLength characters. Down on the confirmation input compares the two fields, and the second
 * button reports the number only at full length.
 */
package com.normedex.lib.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import dialog.AppDialog;

public class PhoneVerifyDialog extends AppDialog {
   private final Context context;
   
   private final String title = "";
   private String titleText = "";
   private String secondButtonText = "";
   private String firstButtonText = "";
   /**
    * Holds the value most recently read by readPhoneNumber, which getPhoneNumber refreshes on
    * every call.
    */
   private String enteredNumber = "";
   private String pendingValue = "";

   
   private View lastFocusedButton = null;
   /**
    * Read by the Up key handler to return focus to the input the user last left.
    */
   private View lastFocusedInput = null;
   
   private LitvButton firstButton;
   private LitvButton secondButton;
   
   private TextView titleView;
   private TextView errorView;
   
   private EditText phoneInput;
   private EditText confirmInput;
   
   private final LinearLayout buttonBar = null;   
   
   /**
    * Full-number length. The length filters on both inputs and every completeness check use it,
    * and the filters are built in bindViews, so it is fixed once the dialog is created.
    */
   private int maxLength = 10;
   /**
    * Applied to both inputs in bindViews; calling setInputType after creation does not reach the
    * existing fields.
    */
   private int inputType = 0x00000012;
   private OnInputListener primaryListener;
   private OnInputListener secondaryListener;

   private int screenWidth, screenHeight;
   private float density = 1;   
   private boolean largeScreen = false;
   
   private final boolean cancelable = false;     
   /**
    * -1 leaves focus on the first input; 0 focuses the second button and 1 focuses the first
    * button.
    */
   private int initialFocus = -1;
   private String message = "";
   
   /**
    * Receives the clicked button and the reported text: always empty for the first button, and the
    * full number for the second.
    */
   public interface OnInputListener {
      void onInput(final View referenceView, final String value);
   }

   /**
    * Builds a dialog for entering and confirming a phone number.<br>
    * Clicking the second button returns the entered number to its listener once it has the full length.
    */
   public PhoneVerifyDialog(final Context context) {
      super(context, ToastStyleIds.styleId);

      this.context = context;
   }

   /**
    * Appends while the field holds at most maxLength characters. When the result is exactly
    * maxLength, the second button becomes focusable in touch mode and takes focus; otherwise that
    * focusability is turned off. Example with maxLength 10: nine digits plus "7" give ten, so
    * focus moves to the second button.
    */
   private void appendDigit(String inputString)
   {
       if (getPhoneNumber().length() <= maxLength) {
           phoneInput.setText(phoneInput.getText().toString() + inputString);
           if (getPhoneNumber().length() == maxLength) {
               secondButton.setFocusableInTouchMode(true);
               secondButton.requestFocus();
           }else
               secondButton.setFocusableInTouchMode(false);
       }
   }
   
   /**
    * Handles Down from the confirmation input. It returns true, consuming the key, only when v is
    * that field, and it then always moves focus: to the second button on a match, or to the first
    * button otherwise.
    */
   private Boolean validateConfirmInput(View v) {
       if (v==confirmInput) {
           View focusView = null;
           if (getPhoneNumber().length() == maxLength) {
               if (phoneInput.getText().toString()
                       .equalsIgnoreCase(confirmInput.getText().toString())) {
                   errorView.setText("");
                   focusView = secondButton;
               } else {
                   errorView.setText("您輸入的手機門號不一致請重新輸入");
                   // On a mismatch, both fields are cleared so entry starts over, and the error
                   // line shows the mismatch message.
                   phoneInput.setText("");
                   confirmInput.setText("");
                   focusView = firstButton;
               }
           } else {
               // When the first input is shorter than maxLength, no comparison is made and the
               // enter-your-number prompt is shown.
               errorView.setText("請輸入您的手機號碼");
               focusView = firstButton;
           }
           focusView.requestFocus();
           return true;
       }else
           return false;
   }
   
   /**
    * Shared by both buttons. On key down, Up returns focus to the last focused input, or to the
    * confirmation field if none was recorded. Right moves on and clears the error only when the
    * number is full length, and the key is consumed either way. Left always moves.
    */
   private final View.OnKeyListener navigationKeyListener = new View.OnKeyListener() {

      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
         int state = event.getAction();
         if (state == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
               case KeyEvent.KEYCODE_DPAD_UP: 
                  ((lastFocusedInput != null) ? lastFocusedInput : confirmInput).requestFocus();
                  return true;
               case KeyEvent.KEYCODE_DPAD_RIGHT:
                  if (getPhoneNumber().length() == maxLength) {
                      errorView.setText("");
                      View rightView = v.focusSearch(View.FOCUS_RIGHT);
                      if (rightView != null) {
                         rightView.requestFocus();
                      }
                  }
                  return true;
               case KeyEvent.KEYCODE_DPAD_LEFT:
                  View leftView = v.focusSearch(View.FOCUS_LEFT);
                  if (leftView != null) {
                     leftView.requestFocus();
                  }
                  return true;
               default:
                  break;
            }
         }
         
         // Consume the digit keys 0-9
         if ((keyCode >= KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_9)) {
             // Both the down and up events of a digit reach this check, because it sits outside
             // the ACTION_DOWN block, so the buttons never act on digits.
             return true;
         }

         // Other keys, such as center or enter, fall back to default handling, which lets the
         // button's click listener run.
         return false;
      }
   };
   
   private final View.OnFocusChangeListener inputFocusListener = new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
         // Remember the last focused input field
         if (hasFocus) {
            lastFocusedInput = v;
         }
      }
   };

   private final View.OnFocusChangeListener buttonFocusListener = new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
         // Remember the last focused button
         if (hasFocus) {
            lastFocusedButton = v;
         }
         // Redraws the second button whenever either button gains or loses focus.
         secondButton.invalidate();
      }
   };
   
   /**
    * The first button always reports an empty string. The second button reports the number only
    * when it is full length; a short number shows the prompt and keeps the dialog open. Clicks from
    * any other view return without dismissing.
    */
   private final View.OnClickListener buttonClickListener = new View.OnClickListener() {   
      @Override
      public void onClick(View v) {
         if (v.getId() == firstButton.getId()) {
            if (primaryListener != null) {
               primaryListener.onInput(v, "");
            }
         } else if (v.getId() == secondButton.getId()) { 
            // At full length with no second listener, neither branch returns, so the dialog still
            // dismisses without reporting anything.
            if (secondaryListener != null && getPhoneNumber().length() == maxLength) {
               errorView.setText("");
               secondaryListener.onInput(v, getPhoneNumber());
            } else if (getPhoneNumber().length() != maxLength) {
               errorView.setText("請輸入您的手機號碼");
               return;
            }
         } else {
            // Do nothing
            return;
         }
         
         // Reached after any first-button click and after a full-length second-button click.
         PhoneVerifyDialog.this.dismiss();   
      }
   };
   
   /**
    * Re-reads the first input on every call, so the result matches the field's current text;
    * bindViews must have run, since phoneInput is assigned there.
    */
   public String getPhoneNumber() {
       readPhoneNumber();
      return enteredNumber;
   }

   private void readPhoneNumber()
   {
       enteredNumber = phoneInput.getText().toString();
   }
   
   public void setInputType(int type) {
      inputType = type;
   }
   
   /**
    * Set title text.
    * @param text
    */
   public void setTitleText(String text) {
      titleText = text;
   }
   
   
   public void setFirstButton(String text, OnInputListener l) {
      firstButtonText = text;
      primaryListener = l;
   }
   
   public void setSecondButton(String text, OnInputListener l) {
      secondButtonText = text;
      secondaryListener = l;
   }
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(View.inflate(context, LayoutIds.phoneVerifyDialog, null));
      // These values are computed before bindViews, which reads largeScreen to choose the button
      // text sizes.
      density = context.getResources().getDisplayMetrics().density;
      screenWidth = context.getResources().getDisplayMetrics().widthPixels;
      screenHeight = context.getResources().getDisplayMetrics().heightPixels;
      largeScreen = density == 2 && screenWidth == 1920 && screenHeight == 1080;

      Window window = getWindow();

      Resources res = getContext().getResources();
      int width = res.getDimensionPixelSize(DimenIds.phoneDialogWidth);
      int height = res.getDimensionPixelSize(DimenIds.phoneDialogHeight);

      // Update dialog window attributes
      final WindowManager.LayoutParams lp = window.getAttributes();
      // Zero offsets keep the window at its gravity position; the width comes from the dimension
      // resource, and the height follows the content.
      lp.x = 0;
      lp.y = 0;
      lp.width = width;
      lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

      // bindViews must run before appendDigit, because appendDigit uses phoneInput and
      // secondButton.
      bindViews();
      setupDefaults();
      
      // Keeps the soft keyboard hidden whenever this window takes focus.
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      // Pre-fills the first input with message, which is empty unless changed, and sets the second
      // button's touch-mode focusability from the resulting length.
      appendDigit(message);
   }
   
   /**
    * Bind views(accepts input from user).
    */
   private void bindViews() {
      titleView = (TextView) findViewById(ButtonIds.phoneVerifyTitle);
      
      phoneInput = (EditText) findViewById(ButtonIds.phoneVerifyInput);
      phoneInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
      phoneInput.setInputType(inputType);
      phoneInput.setOnFocusChangeListener(inputFocusListener);
      
      confirmInput = (EditText) findViewById(ButtonIds.phoneVerifyConfirmInput);
      confirmInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
      confirmInput.setInputType(inputType);
      confirmInput.setOnFocusChangeListener(inputFocusListener);
      // Down on the confirmation field runs the match check; other keys and key-up events return
      // false so default handling applies.
      confirmInput.setOnKeyListener(new View.OnKeyListener() {
         @Override
         public boolean onKey(View v, int keyCode, KeyEvent event) {
             int action = event.getAction();
             
             if (action == KeyEvent.ACTION_DOWN) {
                 switch(keyCode) {
                 case KeyEvent.KEYCODE_DPAD_DOWN: {
                     return validateConfirmInput(v);
                 }
                 default: 
                     break;
                 }
             }
             
             return false;
         }
     });

      errorView = (TextView) findViewById(ButtonIds.phoneVerifyError);
      
      titleView.setText(titleText);
      
      firstButton = (LitvButton) findViewById(ButtonIds.phoneVerifyFirstButton);
      // 21sp on the exact 1920 by 1080 density-2 screen; otherwise 18sp when scaledDensity is
      // exactly 1.15, and 28sp for any other value.
      if (largeScreen) {
          firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);          
      } else {
          float densityDPI = context.getResources().getDisplayMetrics().scaledDensity;
          if (densityDPI == 1.15f) 
              firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);          
          else
              firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);          
      }
      
      firstButton.setOnClickListener(buttonClickListener);
      firstButton.setOnKeyListener(navigationKeyListener);
      firstButton.setOnFocusChangeListener(buttonFocusListener);
      firstButton.setText(firstButtonText);
      
      secondButton = (LitvButton) findViewById(ButtonIds.phoneVerifySecondButton);
      if (largeScreen) {
         secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);          
     } else {
         float densityDPI = context.getResources().getDisplayMetrics().scaledDensity;
         if (densityDPI == 1.15f ) 
             secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);                 
         else
             secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);                 
     }

      
      secondButton.setOnClickListener(buttonClickListener);
      secondButton.setOnKeyListener(navigationKeyListener);
      secondButton.setOnFocusChangeListener(buttonFocusListener);
      secondButton.setText(secondButtonText);
      // Starts unfocusable in touch mode; appendDigit turns this on only when the number reaches
      // full length.
      secondButton.setFocusableInTouchMode(false);
      
      attachHoverFocus(firstButton);
      attachHoverFocus(secondButton);
      
      
      // With initialFocus at its default of -1, focus starts in the first input.
      View focus = phoneInput;
      if (initialFocus == 0) {
         focus = secondButton;
      } else if (initialFocus == 1) {
         focus = firstButton; 
      }
      
      focus.requestFocus();

   }
   
   /**
    * Requests focus when the pointer hovers over the view.
    */
   private void attachHoverFocus(View v) {
      v.setOnHoverListener(new View.OnHoverListener() {
         @Override
         public boolean onHover(View v, MotionEvent event) {
            v.requestFocus();
            return true;
         }
      });
   }
   
   private void setupDefaults() {
       
   }

}
