/*
 * Binds the ten child views of act_login_layout, from plain TextViews to EditTexts and a Material
 * FloatingActionButton, to final fields. Callers either use inflate, which hands the new root to
 * bind, or call bind directly on an existing ConstraintLayout root. bind looks up each id and
 * calls the private constructor only after every view is present. Any missing id raises a
 * NullPointerException that names the resource, so a returned binding never holds a null view.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melretra.ccd.R;

public final class ActLoginLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView agreementClick;

  @NonNull
  public final ImageView backClick;

  @NonNull
  public final CardView cardView;

  /**
   * The checked state lives in the CheckBox itself; the binding keeps no copy of it, so callers
   * must read it from the view each time.
   */
  @NonNull
  public final CheckBox check;

  @NonNull
  public final TextView forgetClick;

  @NonNull
  public final Button loginClick;

  /**
   * The input fields are exposed as the views themselves, so current text is read through getText
   * on each use; the binding stores no strings.
   */
  @NonNull
  public final EditText loginPasswordEdit;

  @NonNull
  public final EditText loginPhoneEdit;

  @NonNull
  public final TextView policyClick;

  /**
   * A Material Components FloatingActionButton, assigned through the same generic lookup as the
   * platform widgets, so the layout element with this id must be of that class.
   */
  @NonNull
  public final FloatingActionButton registerClick;

  /**
   * Argument order must match the call in bind. loginPasswordEdit and loginPhoneEdit share the
   * EditText type, so swapping them would still compile but would bind each field to the other's
   * view.
   */
  private ActLoginLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView agreementClick, @NonNull ImageView backClick, @NonNull CardView cardView,
      @NonNull CheckBox check, @NonNull TextView forgetClick, @NonNull Button loginClick,
      @NonNull EditText loginPasswordEdit, @NonNull EditText loginPhoneEdit,
      @NonNull TextView policyClick, @NonNull FloatingActionButton registerClick) {
    this.rootView = rootView;
    this.agreementClick = agreementClick;
    this.backClick = backClick;
    this.cardView = cardView;
    this.check = check;
    this.forgetClick = forgetClick;
    this.loginClick = loginClick;
    this.loginPasswordEdit = loginPasswordEdit;
    this.loginPhoneEdit = loginPhoneEdit;
    this.policyClick = policyClick;
    this.registerClick = registerClick;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActLoginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActLoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and then adds the view by hand, so bind always receives the layout's own
    // root rather than parent. With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.act_login_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActLoginLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups follow alphabetical id order. If both check and policyClick were missing, the
    // message would name check only.
    missingId: {
      id = R.id.agreementClick;
      TextView agreementClick = ViewBindings.findChildViewById(rootView, id);
      if (agreementClick == null) {
        break missingId;
      }

      id = R.id.backClick;
      ImageView backClick = ViewBindings.findChildViewById(rootView, id);
      if (backClick == null) {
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

      id = R.id.forgetClick;
      TextView forgetClick = ViewBindings.findChildViewById(rootView, id);
      if (forgetClick == null) {
        break missingId;
      }

      id = R.id.loginClick;
      Button loginClick = ViewBindings.findChildViewById(rootView, id);
      if (loginClick == null) {
        break missingId;
      }

      id = R.id.loginPasswordEdit;
      EditText loginPasswordEdit = ViewBindings.findChildViewById(rootView, id);
      if (loginPasswordEdit == null) {
        break missingId;
      }

      id = R.id.loginPhoneEdit;
      EditText loginPhoneEdit = ViewBindings.findChildViewById(rootView, id);
      if (loginPhoneEdit == null) {
        break missingId;
      }

      id = R.id.policyClick;
      TextView policyClick = ViewBindings.findChildViewById(rootView, id);
      if (policyClick == null) {
        break missingId;
      }

      id = R.id.registerClick;
      FloatingActionButton registerClick = ViewBindings.findChildViewById(rootView, id);
      if (registerClick == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if bind was given a view that is not a
      // ConstraintLayout, even after all ten lookups have passed.
      return new ActLoginLayoutBinding((ConstraintLayout) rootView, agreementClick, backClick,
          cardView, check, forgetClick, loginClick, loginPasswordEdit, loginPhoneEdit, policyClick,
          registerClick);
    }
    // id holds the last id tried, which is the missing one, because each lookup sets id before
    // checking its result.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
