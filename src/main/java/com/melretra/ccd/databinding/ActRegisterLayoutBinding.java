/*
 * Gives code typed references to thirteen views of the act_register_layout resource and to its
 * ConstraintLayout root; these include text inputs, a check box, a button and a floating action
 * button. The inflate methods build the view tree and pass its root to bind. bind resolves all
 * thirteen IDs in the order the fields are declared and, only if every one is present, hands them
 * to the private constructor. The first absent ID stops the search and surfaces as a
 * NullPointerException naming that ID, so no binding ever holds a null field.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.melretra.ccd.R;

public final class ActRegisterLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText affPassWord;

  @NonNull
  public final TextView agreementClick;

  @NonNull
  public final FloatingActionButton backClick;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final CheckBox check;

  @NonNull
  public final EditText codeEdit;

  @NonNull
  public final TextView getCodeClick;

  @NonNull
  public final EditText passWord;

  @NonNull
  public final TextView policyClick;

  @NonNull
  public final Button registerClick;

  @NonNull
  public final TextInputLayout textInputLayout;

  @NonNull
  public final EditText userName;

  /**
   * Typed only as View, so bind accepts whatever view carries this ID, and callers get no subclass
   * methods on it.
   */
  @NonNull
  public final View view;

  /**
   * Private; bind is the only caller, and it passes references it has already null-checked.
   */
  private ActRegisterLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText affPassWord, @NonNull TextView agreementClick,
      @NonNull FloatingActionButton backClick, @NonNull CardView cardView, @NonNull CheckBox check,
      @NonNull EditText codeEdit, @NonNull TextView getCodeClick, @NonNull EditText passWord,
      @NonNull TextView policyClick, @NonNull Button registerClick,
      @NonNull TextInputLayout textInputLayout, @NonNull EditText userName, @NonNull View view) {
    this.rootView = rootView;
    this.affPassWord = affPassWord;
    this.agreementClick = agreementClick;
    this.backClick = backClick;
    this.cardView = cardView;
    this.check = check;
    this.codeEdit = codeEdit;
    this.getCodeClick = getCodeClick;
    this.passWord = passWord;
    this.policyClick = policyClick;
    this.registerClick = registerClick;
    this.textInputLayout = textInputLayout;
    this.userName = userName;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActRegisterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root gets no container layout params until the caller adds
    // it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActRegisterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so the inflater returns the layout root itself; when attachment
    // is asked for, it is done through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.act_register_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActRegisterLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its ID before the lookup, so the break leaves id pointing at the first
    // missing view; for example, if affPassWord through codeEdit are found but getCodeClick is
    // not, the exception names getCodeClick and no later ID is searched.
    missingId: {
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

      id = R.id.backClick;
      // The lookup's result type is inferred from this variable, so a view with this ID but of
      // another class fails the assignment with ClassCastException instead of yielding null.
      FloatingActionButton backClick = ViewBindings.findChildViewById(rootView, id);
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
      Button registerClick = ViewBindings.findChildViewById(rootView, id);
      if (registerClick == null) {
        break missingId;
      }

      id = R.id.textInputLayout;
      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      id = R.id.userName;
      EditText userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // Requires the bound view to be a ConstraintLayout.
      return new ActRegisterLayoutBinding((ConstraintLayout) rootView, affPassWord, agreementClick,
          backClick, cardView, check, codeEdit, getCodeClick, passWord, policyClick, registerClick,
          textInputLayout, userName, view);
    }
    // getResourceName returns the package:type/entry form, which keeps the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
