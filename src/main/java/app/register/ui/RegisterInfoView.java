/*
 * First registration step, collecting a phone number, birth year and sex. The next-step button is
 * wired internally: its click runs all three validations, each of which writes to the shared error
 * label and moves focus on failure, and only when all pass is the caller's listener invoked.
 * Getters expose the raw field values for the caller to submit, and the star key acts as a delete
 * key in the two text fields.
 */
package app.register.ui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.litv.home.R;
import com.normedex.lib.view.KeyboardEngEditText;

import java.util.Calendar;

import app.net.PhoneNumberValidator;
import version.VersionChecker;

public class RegisterInfoView extends FrameLayout {
    /***
     *
     * Variables
     *
     */

    // context
    private Context context = null;


    // root view
    private View rootView = null;


    // content stage
    private RelativeLayout contentStage = null;


    // EditText for phone number input
    private KeyboardEngEditText phoneEditText = null;


    // Error message
    private TextView errorMessage = null;


    // Next step button
    private Button nextStepButton = null;


    // Event listener for the button listener
    private OnClickListener nextStepListener = null;

    // 出生年
    private KeyboardEngEditText birthYearEditText = null;

    // 範例年
    private TextView birthYearExample = null;

    // sex
    private final RadioGroup sexGroup;
    /**
     * Final fields set once in the constructor; they are null when the inflated layout lacks these
     * ids, which is why the constructor and getSex test them first.
     */
    private final RadioButton boyButton;
    private final RadioButton girlButton;



    /***
     *
     * Constructor
     *
     */
    public RegisterInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;


        // inflate layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Version 0 selects the original layout and any other value the v2 layout.
        if (VersionChecker.getLayoutVersion(context) == 0){
            this.rootView = inflater.inflate(R.layout.lgi_r002_input_phone_number, this);
        } else {
            VersionChecker.getLayoutVersion(context);
            this.rootView = inflater.inflate(R.layout.lgi_r002_input_phone_number_v2, this);
        }



        // init content stage
        this.contentStage = (RelativeLayout)this.rootView.findViewById(R.id.r002_input_phone_number_content_stage);


        // edit text for phone number input
        this.phoneEditText = (KeyboardEngEditText)this.rootView.findViewById(R.id.r002_phone_edit_text);
        // Ten matches the exact length validatePhoneNumber requires.
        this.phoneEditText.setMaxLength(10);


        // Error message
        this.errorMessage = (TextView)this.rootView.findViewById(R.id.r002_phone_number_error_message);


        // next step button
        this.nextStepButton = (Button)this.rootView.findViewById(R.id.r002_next_step_button);
        // The field initializer is already set here because Java runs instance initializers before
        // the constructor body; the button thus always goes through validation before the caller's
        // listener.
        this.nextStepButton.setOnClickListener(this.nextStepClickHandler);

        // 出生年
        this.birthYearEditText = (KeyboardEngEditText)this.rootView.findViewById(R.id.r002_year_edit_text);
        // Four matches the exact length validateBirthYear requires.
        this.birthYearEditText.setMaxLength(4);


        // 範例年
        this.birthYearExample = (TextView)this.rootView.findViewById(R.id.r002_year_example);

        // These search this view directly rather than rootView; inflate with this as an attached
        // root returns this, so the result is the same.
        this.sexGroup = (RadioGroup)findViewById(R.id.rgroup_sex);
        this.boyButton = (RadioButton)findViewById(R.id.rBtn_boy);
        this.girlButton = (RadioButton)findViewById(R.id.rBtn_girl);

        // The example hint is set only when the layout provides the label.
        if (this.birthYearExample != null) {
            this.birthYearExample.setText("範例：1988");
        }

        // The shared sexClickHandler is attached only when both radio buttons exist.
        if(this.boyButton != null && this.girlButton != null) {
            this.boyButton.setOnClickListener(this.sexClickHandler);
            this.girlButton.setOnClickListener(this.sexClickHandler);
        }
    }

    /***
     *
     * Listeners
     *
     */


    // Listener for next step
    private final OnClickListener nextStepClickHandler = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Year and sex are validated up front, outside the && chain, so all three checks run
            // even when one fails. They share one error label and each failing check requests
            // focus, so the phone check, run last, wins on message and focus; a sex failure shows
            // only when the phone is valid, and a year failure only when both others pass.
            boolean yearValidate = RegisterInfoView.this.validateBirthYear();
            boolean sexValidate = RegisterInfoView.this.validateSex();
            // Continue only when all fields are valid
            if (
                    RegisterInfoView.this.validatePhoneNumber()
                    && yearValidate
                    && sexValidate
                    && RegisterInfoView.this.nextStepListener != null) {
                // The caller's listener is optional; with none set, a fully valid form does
                // nothing on click.
                RegisterInfoView.this.nextStepListener.onClick(v);
            }
        }
    };

    // Sex
    private final OnClickListener sexClickHandler = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clearing first and then checking the clicked button's id leaves exactly that button
            // selected in the group.
            sexGroup.clearCheck();
            sexGroup.check(v.getId());

        }
    };


    /***
     *
     * Private methods
     *
     */


    /**
     * Validate if the phone number valid
     */
    private boolean validatePhoneNumber(){
        boolean valid = true;


        // Get the phone number
        Editable typedPhoneNumber = this.phoneEditText.getText();


        // Handle the null check
        if(typedPhoneNumber != null){
            // Non-empty input must be exactly ten characters and pass
            // PhoneNumberValidator.isValid, with one message for either failure; empty or null
            // text gets the prompt to enter a number.
            String phoneNumber = typedPhoneNumber.toString();


            // Should not be empty
            if(!phoneNumber.equals("")){


                // Should have 10 digits and pass the phone number check
                if(phoneNumber.length() != 10 || !PhoneNumberValidator.isValid(phoneNumber)){
                    this.errorMessage.setText("請檢查手機號碼是否正確");
                    valid = false;
                }


            } else {

                this.errorMessage.setText("請輸入手機號碼");

                valid = false;
            }

        } else {

            this.errorMessage.setText("請輸入手機號碼");

            valid = false;
        }


        // Set focus to edit text field if not valid
        if(!valid){
            // Focus moves only on failure, so a valid number leaves focus where the user was.
            this.phoneEditText.requestFocus();
        }


        // Return final result
        return valid;
    }
    // sex
    private boolean validateSex(){
        // Valid only when the checked id is one of the two buttons; getCheckedRadioButtonId
        // returns -1 with nothing checked, which fails both comparisons. If the group or a button
        // is missing, the result is false and no message is written.
        boolean sex = false;

        // Get the option
        if(this.sexGroup != null && this.boyButton != null && this.girlButton != null){
            int checkedId = this.sexGroup.getCheckedRadioButtonId();
            if (checkedId == this.boyButton.getId() || checkedId == this.girlButton.getId()) {
                sex = true;
            }else {

                this.errorMessage.setText("請選擇您的性別");
            }
        }


        if(!sex){
            this.boyButton.requestFocus();
        }

        return sex;
    }


    //出生年
    private boolean validateBirthYear() {
        // Accepts exactly four characters that parse as an int and lie 1 to 100 years before the
        // current calendar year. Example: the current year gives a difference of 0 and fails, one
        // year earlier passes, 100 years earlier passes, 101 fails, and a future year gives a
        // negative difference and fails.
        boolean byear = false;
        Editable editableYear = this.birthYearEditText.getText();
        if (editableYear != null) {
            String year = editableYear.toString();
            if (!year.equals("")) {
                if (year.length() == 4) {
                    try {
                        // parseInt accepts a leading sign, so -123 passes the length check and is
                        // then rejected by the range test; non-numeric text throws and is reported
                        // as a format error.
                        int y = Integer.parseInt(year);

                        Calendar c = Calendar.getInstance();
                        int now = c.get(Calendar.YEAR);
                        if ((now -y) > 0 && (now -y) <= 100) {
                            byear = true;
                        } else {
                            this.errorMessage.setText("請檢查出生年輸入範圍");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // invalid
                        this.errorMessage.setText("請檢查出生年格式");
                    }
                } else {
                    // error
                    this.errorMessage.setText("請檢查出生年格式");
                }
            } else {
                // error
                this.errorMessage.setText("請輸入出生年");
            }
        } else {
            // error
            this.errorMessage.setText("請輸入出生年");
        }

        if(!byear){
            this.birthYearEditText.requestFocus();
        }
        return byear;
    }


    /**
     * override dispatchKeyEvent: the star key deletes a character in a non-empty input field
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){

        int keyCode = event.getKeyCode();
        int action = event.getAction();

        // The star key becomes a delete for whichever of the two text fields has focus and holds
        // text; with an empty field or focus on another view, the star is passed on through the
        // normal dispatch.
        if(keyCode == KeyEvent.KEYCODE_STAR &&
                this.phoneEditText.hasFocus() &&
                this.phoneEditText.getText() != null &&
                !this.phoneEditText.getText().toString().equals("")){

            // DEL is sent only on ACTION_DOWN while both down and up of the star are consumed, so
            // each press removes one character.
            if(action == KeyEvent.ACTION_DOWN){
                this.phoneEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }

            return true;

        } else if(keyCode == KeyEvent.KEYCODE_STAR &&
                this.birthYearEditText.hasFocus() &&
                this.birthYearEditText.getText() != null &&
                !this.birthYearEditText.getText().toString().equals("")) {
            if(action == KeyEvent.ACTION_DOWN){
                this.birthYearEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
            return true;
        }


        return super.dispatchKeyEvent(event);
    }


    /***
     *
     * Getter
     *
     */
    public String getBirthYear(){
        // Returns the raw text, empty rather than null; values are only checked when the next-step
        // button is pressed.
        Editable editableText = this.birthYearEditText.getText();
        String year = "";
        if (editableText != null) {
            year = editableText.toString();
        }
        return year;
    }

    public String getPhoneNumber(){
        Editable editableText = this.phoneEditText.getText();
        String phone = "";
        if (editableText != null) {
            phone = editableText.toString();
        }
        return phone;
    }

    /**
     * Maps the checked button to male or female; no selection or missing views give an empty
     * string.
     */
    public String getSex(){
        String sex = "";
        // Get the option
        if(this.sexGroup != null && this.boyButton != null && this.girlButton != null){
            int checkedId = this.sexGroup.getCheckedRadioButtonId();
            if (checkedId == this.boyButton.getId()) {
                sex = "male";
            }else if((checkedId == this.girlButton.getId())) {
                sex = "female";
            }
        }
        return sex;
    }

    /***
     *
     * Setter
     *
     */


    /**
     * Set the click listener for the step button
     *
     * @param listener
     */
    public void setOnNextStepButtonClickListener(OnClickListener listener){
        // Stored rather than attached to the button, so it runs only after nextStepClickHandler's
        // validations pass; a later call replaces the earlier listener.
        this.nextStepListener = listener;
    }
}
