/*
 * Holds typed references to the views of the activity_factory_mode layout: thirteen left-column
 * LitvButtonV3 buttons, right-column toggle buttons, LitvButtonV3 buttons and a spinner, plus a
 * guideline. Callers can inflate the layout through inflate, which hands the new root to bind.
 * They can also pass an already inflated root straight to bind. bind looks up every required child
 * by ID and builds the binding only when all of them are found; otherwise it throws, naming the
 * first missing ID. After that, getRoot gives the root ConstraintLayout to use as a content view
 * or as a child view.
 */
package ui.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.js.litv.home.R;
import com.normedex.lib.view.LitvButtonV3;

public final class FactoryModeBinding {
  /**
   * Root of the inflated layout; it is kept private and exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LitvButtonV3 btnLeft1;

  @NonNull
  public final LitvButtonV3 btnLeft10;

  @NonNull
  public final LitvButtonV3 btnLeft11;

  @NonNull
  public final LitvButtonV3 btnLeft12;

  @NonNull
  public final LitvButtonV3 btnLeft13;

  @NonNull
  public final LitvButtonV3 btnLeft2;

  @NonNull
  public final LitvButtonV3 btnLeft3;

  @NonNull
  public final LitvButtonV3 btnLeft4;

  @NonNull
  public final LitvButtonV3 btnLeft5;

  @NonNull
  public final LitvButtonV3 btnLeft6;

  @NonNull
  public final LitvButtonV3 btnLeft7;

  @NonNull
  public final LitvButtonV3 btnLeft8;

  @NonNull
  public final LitvButtonV3 btnLeft9;

  /**
   * Five of the right-column controls are ToggleButtons (01, 02, 03, 05, 06), while 07 to 09 are
   * LitvButtonV3, so code that handles the right column must use each field's own type.
   */
  @NonNull
  public final ToggleButton btnRight01;

  @NonNull
  public final ToggleButton btnRight02;

  @NonNull
  public final ToggleButton btnRight03;

  @NonNull
  public final ToggleButton btnRight05;

  @NonNull
  public final ToggleButton btnRight06;

  @NonNull
  public final LitvButtonV3 btnRight07;

  @NonNull
  public final LitvButtonV3 btnRight08;

  @NonNull
  public final LitvButtonV3 btnRight09;

  /**
   * Layout-only view, but bind still requires it, so removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guideline;

  /**
   * Fills slot 04 of the right column, which has no btnRight04 button field.
   */
  @NonNull
  public final Spinner spinnerRight04;

  /**
   * Private so that instances come only from bind, after every view has been found non-null.
   */
  private FactoryModeBinding(@NonNull ConstraintLayout rootView, @NonNull LitvButtonV3 btnLeft1,
      @NonNull LitvButtonV3 btnLeft10, @NonNull LitvButtonV3 btnLeft11,
      @NonNull LitvButtonV3 btnLeft12, @NonNull LitvButtonV3 btnLeft13,
      @NonNull LitvButtonV3 btnLeft2, @NonNull LitvButtonV3 btnLeft3,
      @NonNull LitvButtonV3 btnLeft4, @NonNull LitvButtonV3 btnLeft5,
      @NonNull LitvButtonV3 btnLeft6, @NonNull LitvButtonV3 btnLeft7,
      @NonNull LitvButtonV3 btnLeft8, @NonNull LitvButtonV3 btnLeft9,
      @NonNull ToggleButton btnRight01, @NonNull ToggleButton btnRight02,
      @NonNull ToggleButton btnRight03, @NonNull ToggleButton btnRight05,
      @NonNull ToggleButton btnRight06, @NonNull LitvButtonV3 btnRight07,
      @NonNull LitvButtonV3 btnRight08, @NonNull LitvButtonV3 btnRight09,
      @NonNull Guideline guideline, @NonNull Spinner spinnerRight04) {
    this.rootView = rootView;
    this.btnLeft1 = btnLeft1;
    this.btnLeft10 = btnLeft10;
    this.btnLeft11 = btnLeft11;
    this.btnLeft12 = btnLeft12;
    this.btnLeft13 = btnLeft13;
    this.btnLeft2 = btnLeft2;
    this.btnLeft3 = btnLeft3;
    this.btnLeft4 = btnLeft4;
    this.btnLeft5 = btnLeft5;
    this.btnLeft6 = btnLeft6;
    this.btnLeft7 = btnLeft7;
    this.btnLeft8 = btnLeft8;
    this.btnLeft9 = btnLeft9;
    this.btnRight01 = btnRight01;
    this.btnRight02 = btnRight02;
    this.btnRight03 = btnRight03;
    this.btnRight05 = btnRight05;
    this.btnRight06 = btnRight06;
    this.btnRight07 = btnRight07;
    this.btnRight08 = btnRight08;
    this.btnRight09 = btnRight09;
    this.guideline = guideline;
    this.spinnerRight04 = spinnerRight04;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FactoryModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FactoryModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because with attachToRoot true it would return
    // the parent rather than the layout root that bind needs. Attaching is done by hand below, so
    // a true attachToParent with a null parent fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.activity_factory_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FactoryModeBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so that after a break the code past the block can name the
    // view that was not found.
    int id;
    // Any break out of this labeled block skips the return and falls through to the exception;
    // finishing all lookups returns instead.
    missingId: {
      id = R.id.btn_left_1;
      LitvButtonV3 btnLeft1 = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft1 == null) {
        break missingId;
      }

      // Lookups follow the lexical order of the field names, so btn_left_10 to btn_left_13 are
      // checked before btn_left_2.
      id = R.id.btn_left_10;
      LitvButtonV3 btnLeft10 = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft10 == null) {
        break missingId;
      }

      id = R.id.btn_left_11;
      LitvButtonV3 btnLeft11 = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft11 == null) {
        break missingId;
      }

      id = R.id.btn_left_12;
      LitvButtonV3 btnLeft12 = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft12 == null) {
        break missingId;
      }

      id = R.id.btn_left_13;
      LitvButtonV3 btnLeft13 = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft13 == null) {
        break missingId;
      }

      id = R.id.btn_left_2;
      LitvButtonV3 btnLeft2 = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft2 == null) {
        break missingId;
      }

      id = R.id.btn_left_3;
      LitvButtonV3 btnLeft3 = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft3 == null) {
        break missingId;
      }

      id = R.id.btn_left_4;
      LitvButtonV3 btnLeft4 = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft4 == null) {
        break missingId;
      }

      id = R.id.btn_left_5;
      LitvButtonV3 btnLeft5 = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft5 == null) {
        break missingId;
      }

      id = R.id.btn_left_6;
      LitvButtonV3 btnLeft6 = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft6 == null) {
        break missingId;
      }

      id = R.id.btn_left_7;
      LitvButtonV3 btnLeft7 = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft7 == null) {
        break missingId;
      }

      id = R.id.btn_left_8;
      LitvButtonV3 btnLeft8 = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft8 == null) {
        break missingId;
      }

      id = R.id.btn_left_9;
      LitvButtonV3 btnLeft9 = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft9 == null) {
        break missingId;
      }

      id = R.id.btn_right_01;
      ToggleButton btnRight01 = ViewBindings.findChildViewById(rootView, id);
      if (btnRight01 == null) {
        break missingId;
      }

      id = R.id.btn_right_02;
      ToggleButton btnRight02 = ViewBindings.findChildViewById(rootView, id);
      if (btnRight02 == null) {
        break missingId;
      }

      id = R.id.btn_right_03;
      ToggleButton btnRight03 = ViewBindings.findChildViewById(rootView, id);
      if (btnRight03 == null) {
        break missingId;
      }

      id = R.id.btn_right_05;
      ToggleButton btnRight05 = ViewBindings.findChildViewById(rootView, id);
      if (btnRight05 == null) {
        break missingId;
      }

      id = R.id.btn_right_06;
      ToggleButton btnRight06 = ViewBindings.findChildViewById(rootView, id);
      if (btnRight06 == null) {
        break missingId;
      }

      id = R.id.btn_right_07;
      LitvButtonV3 btnRight07 = ViewBindings.findChildViewById(rootView, id);
      if (btnRight07 == null) {
        break missingId;
      }

      id = R.id.btn_right_08;
      LitvButtonV3 btnRight08 = ViewBindings.findChildViewById(rootView, id);
      if (btnRight08 == null) {
        break missingId;
      }

      id = R.id.btn_right_09;
      LitvButtonV3 btnRight09 = ViewBindings.findChildViewById(rootView, id);
      if (btnRight09 == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.spinner_right_04;
      Spinner spinnerRight04 = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRight04 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, even when all
      // children are found.
      return new FactoryModeBinding((ConstraintLayout) rootView, btnLeft1, btnLeft10, btnLeft11,
          btnLeft12, btnLeft13, btnLeft2, btnLeft3, btnLeft4, btnLeft5, btnLeft6, btnLeft7,
          btnLeft8, btnLeft9, btnRight01, btnRight02, btnRight03, btnRight05, btnRight06, btnRight07,
          btnRight08, btnRight09, guideline, spinnerRight04);
    }
    // Example: if btn_left_10 is absent, id still equals R.id.btn_left_10, no later lookups run,
    // and the message carries that ID's full resource name from getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
