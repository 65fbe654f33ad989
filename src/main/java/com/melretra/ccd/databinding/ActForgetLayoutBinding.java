/*
 * Binds the eight child views of act_forget_layout, whose root is a ConstraintLayout, to final
 * fields. Among them are three EditText fields and a Material TextInputLayout. inflate builds the
 * view tree detached and then hands it to bind. bind resolves each id in declaration order and
 * returns the binding only when all are present; otherwise it throws a NullPointerException naming
 * the first absent id.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.melretra.ccd.R;

public final class ActForgetLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backClick;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final EditText codeEdit;

  @NonNull
  public final TextView getCodeClick;

  @NonNull
  public final EditText passwordEdit;

  @NonNull
  public final EditText phoneEdit;

  @NonNull
  public final TextView pushClick;

  @NonNull
  public final TextInputLayout textInputLayout;

  /**
   * Private, so instances exist only after bind has found every view. Three EditText and two
   * TextView parameters sit side by side, so their order must match the call in bind.
   */
  private ActForgetLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backClick,
      @NonNull CardView cardView, @NonNull EditText codeEdit, @NonNull TextView getCodeClick,
      @NonNull EditText passwordEdit, @NonNull EditText phoneEdit, @NonNull TextView pushClick,
      @NonNull TextInputLayout textInputLayout) {
    this.rootView = rootView;
    this.backClick = backClick;
    this.cardView = cardView;
    this.codeEdit = codeEdit;
    this.getCodeClick = getCodeClick;
    this.passwordEdit = passwordEdit;
    this.phoneEdit = phoneEdit;
    this.pushClick = pushClick;
    this.textInputLayout = textInputLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActForgetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActForgetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root, and a given parent still provides its layout
    // params.
    View root = inflater.inflate(R.layout.act_forget_layout, parent, false);
    // A null parent with attachToParent true makes this call throw. The view is added before bind,
    // so a failed bind leaves it attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActForgetLayoutBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id so the error below can name it.
    int id;
    // Lookups follow field order, and each one stores its id before searching. For example, if
    // codeEdit and phoneEdit are both missing, the exception names codeEdit.
    missingId: {
      id = R.id.backClick;
      ImageView backClick = ViewBindings.findChildViewById(rootView, id);
      if (backClick == null) {
        break missingId;
      }

      id = R.id.cardView;
      // The view under this id must be a CardView. A different class fails with ClassCastException
      // at this assignment rather than with the missing-view error.
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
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

      id = R.id.passwordEdit;
      EditText passwordEdit = ViewBindings.findChildViewById(rootView, id);
      if (passwordEdit == null) {
        break missingId;
      }

      id = R.id.phoneEdit;
      EditText phoneEdit = ViewBindings.findChildViewById(rootView, id);
      if (phoneEdit == null) {
        break missingId;
      }

      id = R.id.pushClick;
      TextView pushClick = ViewBindings.findChildViewById(rootView, id);
      if (pushClick == null) {
        break missingId;
      }

      id = R.id.textInputLayout;
      // This id is searched last. The whole form can be present and the binding still fails if
      // this Material view is absent.
      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout, or this cast throws after all eight lookups
      // have succeeded.
      return new ActForgetLayoutBinding((ConstraintLayout) rootView, backClick, cardView, codeEdit,
          getCodeClick, passwordEdit, phoneEdit, pushClick, textInputLayout);
    }
    // The message gets the full resource name, such as "com.melretra.ccd:id/cardView".
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only by a break. Callers either get a fully bound instance or this exception, never
    // null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
