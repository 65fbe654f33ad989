/*
 * Binds the act_now_register_layout tree to final typed fields: EditText inputs, text and check
 * views, a CardView and a Material TextInputLayout. Both inflate overloads inflate
 * R.layout.act_now_register_layout and delegate to bind. bind checks each required child by ID in
 * a fixed order and builds the instance through the private constructor. At the first absent child
 * it throws NullPointerException with that ID's resource name instead of returning a partly filled
 * binding. The root must be a ConstraintLayout, since both getRoot's type and bind's unchecked
 * cast rely on it.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.melretra.ccd.R;

/**
 * Every field refers into the one tree returned by getRoot, and bind sets all of them together or
 * none.
 */
public final class ActNowRegisterLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText affPassWord;

  @NonNull
  public final TextView agreementClick;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final CheckBox check;

  @NonNull
  public final EditText codeEdit;

  @NonNull
  public final TextView getCodeClick;

  @NonNull
  public final TextView loginClick;

  @NonNull
  public final EditText passWord;

  @NonNull
  public final TextView policyClick;

  @NonNull
  public final TextView registerClick;

  /**
   * Typed as Material's TextInputLayout, so the view bind finds for this ID must be of that class.
   * Any other class throws ClassCastException during bind.
   */
  @NonNull
  public final TextInputLayout textInputLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final EditText userName;

  /**
   * Private so only bind can call it, after confirming each argument is non-null. It assigns
   * fields and does nothing else.
   */
  private ActNowRegisterLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText affPassWord, @NonNull TextView agreementClick, @NonNull CardView cardView,
      @NonNull CheckBox check, @NonNull EditText codeEdit, @NonNull TextView getCodeClick,
      @NonNull TextView loginClick, @NonNull EditText passWord, @NonNull TextView policyClick,
      @NonNull TextView registerClick, @NonNull TextInputLayout textInputLayout,
      @NonNull TextView titleText, @NonNull EditText userName) {
    this.rootView = rootView;
    this.affPassWord = affPassWord;
    this.agreementClick = agreementClick;
    this.cardView = cardView;
    this.check = check;
    this.codeEdit = codeEdit;
    this.getCodeClick = getCodeClick;
    this.loginClick = loginClick;
    this.passWord = passWord;
    this.policyClick = policyClick;
    this.registerClick = registerClick;
    this.textInputLayout = textInputLayout;
    this.titleText = titleText;
    this.userName = userName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActNowRegisterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so the returned view is the layout root, not parent. When
   * attachToParent is true, it then adds the root to parent by hand, which requires a non-null
   * parent.
   */
  @NonNull
  public static ActNowRegisterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_now_register_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup searches the views beneath rootView for one ID and assigns the result to the
   * expected class. A null result breaks out with id still holding the ID that failed, so only the
   * first missing view in this order is reported.
   */
  @NonNull
  public static ActNowRegisterLayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its ID.
    int id;
    missingId: {
      // This lookup runs first, so if affPassWord and userName were both missing, the error would
      // name affPassWord.
      id = R.id.affPassWord;
      EditText affPassWord = ViewBindings.findChildViewById(rootView, id);
      if (affPassWord == null) {
        break missingId;
      }

      id = R.id.agreementClick;
      TextView agreementClick = ViewBindings.findChildViewById(rootView, id);
      if (agreementClick == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.check;
      CheckBox check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      id = R.id.codeEdit;
      EditText codeEdit = ViewBindings.findChildViewById(rootView, id);
      if (codeEdit == null) {
        break missingId;
      }

      id = R.id.getCodeClick;
      TextView getCodeClick = ViewBindings.findChildViewById(rootView, id);
      if (getCodeClick == null) {
        break missingId;
      }

      id = R.id.loginClick;
      TextView loginClick = ViewBindings.findChildViewById(rootView, id);
      if (loginClick == null) {
        break missingId;
      }

      id = R.id.passWord;
      EditText passWord = ViewBindings.findChildViewById(rootView, id);
      if (passWord == null) {
        break missingId;
      }

      id = R.id.policyClick;
      TextView policyClick = ViewBindings.findChildViewById(rootView, id);
      if (policyClick == null) {
        break missingId;
      }

      id = R.id.registerClick;
      TextView registerClick = ViewBindings.findChildViewById(rootView, id);
      if (registerClick == null) {
        break missingId;
      }

      // A view with this ID that is not a TextInputLayout fails with ClassCastException here, not
      // with the missing-view exception.
      id = R.id.textInputLayout;
      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.userName;
      EditText userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // Only reachable once every check above has passed; casting rootView here throws
      // ClassCastException if the layout's root is not a ConstraintLayout.
      return new ActNowRegisterLayoutBinding((ConstraintLayout) rootView, affPassWord,
          agreementClick, cardView, check, codeEdit, getCodeClick, loginClick, passWord,
          policyClick, registerClick, textInputLayout, titleText, userName);
    }
    // Converts the failing integer ID into a readable package:type/entry name for the message. It
    // throws Resources.NotFoundException if the ID is unknown to rootView's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
