/*
 * Gives typed access to the back image, three text views and inner ConstraintLayout of the
 * act_about_us_layout layout. Both inflate overloads build the tree and pass it to bind. bind
 * looks up each child by id and either stores them with the root in final fields or throws a
 * NullPointerException naming the first one it cannot find.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class ActAboutUsLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backClick;

  @NonNull
  public final TextView packCodeText;

  @NonNull
  public final TextView packNameText;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final ConstraintLayout topLayout;

  private ActAboutUsLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backClick, @NonNull TextView packCodeText,
      @NonNull TextView packNameText, @NonNull TextView titleTv,
      @NonNull ConstraintLayout topLayout) {
    this.rootView = rootView;
    this.backClick = backClick;
    this.packCodeText = packCodeText;
    this.packNameText = packNameText;
    this.titleTv = titleTv;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActAboutUsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root gets no layout params from a
    // parent and sits in no hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActAboutUsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets the parent supply only layout params. Attaching is
    // left to addView, so bind always receives the layout's own root rather than the parent.
    // Passing attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.act_about_us_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActAboutUsLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.backClick;
      ImageView backClick = ViewBindings.findChildViewById(rootView, id);
      if (backClick == null) {
        break missingId;
      }

      id = R.id.packCodeText;
      TextView packCodeText = ViewBindings.findChildViewById(rootView, id);
      if (packCodeText == null) {
        break missingId;
      }

      id = R.id.packNameText;
      TextView packNameText = ViewBindings.findChildViewById(rootView, id);
      if (packNameText == null) {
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

      // The root must be a ConstraintLayout; any other root type throws ClassCastException here.
      return new ActAboutUsLayoutBinding((ConstraintLayout) rootView, backClick, packCodeText,
          packNameText, titleTv, topLayout);
    }
    // Example: if backClick, packCodeText and packNameText are found but titleTv is not, id is
    // R.id.titleTv and the message ends in that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
