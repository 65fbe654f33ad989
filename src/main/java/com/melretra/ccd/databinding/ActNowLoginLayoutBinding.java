/*
 * Binds the act_now_login_layout tree, made of text and check views, two EditText inputs and a
 * CardView, to final typed fields. The inflate overloads inflate R.layout.act_now_login_layout and
 * hand the result to bind. bind finds each child by ID in a fixed order, stops at the first one
 * missing, and throws NullPointerException naming it; otherwise it builds the instance through the
 * private constructor. The root view must be a ConstraintLayout, since bind casts it without
 * checking.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.melretra.ccd.R;

/**
 * Every field points into the one tree returned by getRoot, and bind sets all of them together or
 * throws.
 */
public final class ActNowLoginLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView agreementClick;

  @NonNull
  public final ImageView backClick;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final CheckBox check;

  @NonNull
  public final TextView forgetClick;

  @NonNull
  public final TextView loginClick;

  @NonNull
  public final EditText loginPasswordEdit;

  @NonNull
  public final EditText loginPhoneEdit;

  @NonNull
  public final TextView policyClick;

  @NonNull
  public final TextView registerClick;

  @NonNull
  public final TextView titleText;

  /**
   * Reached only from bind once every lookup has returned a non-null view; it only stores the
   * references.
   */
  private ActNowLoginLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView agreementClick, @NonNull ImageView backClick, @NonNull CardView cardView,
      @NonNull CheckBox check, @NonNull TextView forgetClick, @NonNull TextView loginClick,
      @NonNull EditText loginPasswordEdit, @NonNull EditText loginPhoneEdit,
      @NonNull TextView policyClick, @NonNull TextView registerClick, @NonNull TextView titleText) {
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
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActNowLoginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always false, so LayoutInflater returns the layout root rather than parent.
   * That is the view bind must search and cast. If attachToParent is true, parent must not be
   * null.
   */
  @NonNull
  public static ActNowLoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_now_login_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup searches beneath rootView for one ID and assigns the result to the expected widget
   * class. A view with a matching ID but another class throws ClassCastException instead of the
   * missing-view error.
   */
  @NonNull
  public static ActNowLoginLayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its ID.
    int id;
    missingId: {
      // id is assigned before every lookup so that, after a break, it names the first missing view
      // in this order. For example, with both check and titleText absent, the message names check.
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
      TextView loginClick = ViewBindings.findChildViewById(rootView, id);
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
      TextView registerClick = ViewBindings.findChildViewById(rootView, id);
      if (registerClick == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the unchecked cast throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new ActNowLoginLayoutBinding((ConstraintLayout) rootView, agreementClick, backClick,
          cardView, check, forgetClick, loginClick, loginPasswordEdit, loginPhoneEdit, policyClick,
          registerClick, titleText);
    }
    // getResourceName gives the full package:type/entry form of the failing ID. It throws
    // Resources.NotFoundException itself if rootView's resources do not know that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
