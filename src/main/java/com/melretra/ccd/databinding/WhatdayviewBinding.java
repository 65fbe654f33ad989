/*
 * Binds the whatdayview layout, a ConstraintLayout root with one required titleText. With only one
 * lookup, bind checks it directly rather than through a labeled block. It throws a
 * NullPointerException naming the id when the text view is absent. fatherLayout and getRoot both
 * return the root itself.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class WhatdayviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout fatherLayout;

  @NonNull
  public final TextView titleText;

  private WhatdayviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout fatherLayout, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.fatherLayout = fatherLayout;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhatdayviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhatdayviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added below only when attachToParent is true, which then
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.whatdayview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhatdayviewBinding bind(@NonNull View rootView) {
    // The root is cast before the lookup here, so a root of another type fails with
    // ClassCastException before titleText is checked.
    ConstraintLayout fatherLayout = (ConstraintLayout) rootView;

    int id = R.id.titleText;
    TextView titleText = ViewBindings.findChildViewById(rootView, id);
    if (titleText == null) {
      // getResourceName turns the int id into its full resource name for the message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new WhatdayviewBinding((ConstraintLayout) rootView, fatherLayout, titleText);
  }
}
