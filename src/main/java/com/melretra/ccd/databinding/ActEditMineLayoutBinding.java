/*
 * Binds the eleven child views of act_edit_mine_layout, whose root is a LinearLayout, to final
 * fields. The inflate overloads inflate the layout detached, optionally add it to a parent, and
 * then call bind. bind looks up each id in order and either builds the binding or throws a
 * NullPointerException that names the first id it could not find.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class ActEditMineLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backClick;

  @NonNull
  public final TextView headClick;

  @NonNull
  public final ImageView headImg;

  @NonNull
  public final TextView logoutClick;

  @NonNull
  public final TextView nameSize;

  @NonNull
  public final ImageView saveClick;

  @NonNull
  public final TextView signSize;

  @NonNull
  public final EditText signatureEdit;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final ConstraintLayout topLayout;

  @NonNull
  public final EditText usernameEdit;

  /**
   * Private, with bind as its only caller, so no field can be null. Several parameters share
   * TextView, ImageView or EditText, so the argument order in bind must match this list exactly.
   */
  private ActEditMineLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView backClick,
      @NonNull TextView headClick, @NonNull ImageView headImg, @NonNull TextView logoutClick,
      @NonNull TextView nameSize, @NonNull ImageView saveClick, @NonNull TextView signSize,
      @NonNull EditText signatureEdit, @NonNull TextView titleTv,
      @NonNull ConstraintLayout topLayout, @NonNull EditText usernameEdit) {
    this.rootView = rootView;
    this.backClick = backClick;
    this.headClick = headClick;
    this.headImg = headImg;
    this.logoutClick = logoutClick;
    this.nameSize = nameSize;
    this.saveClick = saveClick;
    this.signSize = signSize;
    this.signatureEdit = signatureEdit;
    this.titleTv = titleTv;
    this.topLayout = topLayout;
    this.usernameEdit = usernameEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActEditMineLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActEditMineLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root rather than parent, while a non-null parent
    // still supplies layout params for that root.
    View root = inflater.inflate(R.layout.act_edit_mine_layout, parent, false);
    // Requires a non-null parent whenever attachToParent is true. The attach happens before bind,
    // so a failed lookup leaves root already added.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActEditMineLayoutBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id so the error below can name it.
    int id;
    // The lookup order decides which id is reported when several are missing. For example, with
    // both headImg and usernameEdit gone, only headImg appears in the message.
    missingId: {
      id = R.id.backClick;
      ImageView backClick = ViewBindings.findChildViewById(rootView, id);
      if (backClick == null) {
        break missingId;
      }

      id = R.id.headClick;
      TextView headClick = ViewBindings.findChildViewById(rootView, id);
      if (headClick == null) {
        break missingId;
      }

      id = R.id.headImg;
      ImageView headImg = ViewBindings.findChildViewById(rootView, id);
      if (headImg == null) {
        break missingId;
      }

      id = R.id.logoutClick;
      TextView logoutClick = ViewBindings.findChildViewById(rootView, id);
      if (logoutClick == null) {
        break missingId;
      }

      id = R.id.nameSize;
      TextView nameSize = ViewBindings.findChildViewById(rootView, id);
      if (nameSize == null) {
        break missingId;
      }

      id = R.id.saveClick;
      ImageView saveClick = ViewBindings.findChildViewById(rootView, id);
      if (saveClick == null) {
        break missingId;
      }

      id = R.id.signSize;
      TextView signSize = ViewBindings.findChildViewById(rootView, id);
      if (signSize == null) {
        break missingId;
      }

      id = R.id.signatureEdit;
      EditText signatureEdit = ViewBindings.findChildViewById(rootView, id);
      if (signatureEdit == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.topLayout;
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.usernameEdit;
      EditText usernameEdit = ViewBindings.findChildViewById(rootView, id);
      if (usernameEdit == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast throws ClassCastException after every
      // lookup has passed.
      return new ActEditMineLayoutBinding((LinearLayout) rootView, backClick, headClick, headImg,
          logoutClick, nameSize, saveClick, signSize, signatureEdit, titleTv, topLayout,
          usernameEdit);
    }
    // Runs only after a break. id still holds the last id assigned, which is the one whose lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
