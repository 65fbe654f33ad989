/*
 * Binds the base_title_layout view tree to final fields. inflate creates the tree and calls bind,
 * which fetches five required children in order and reuses the root itself as superLayout. The
 * first missing child stops the lookups and is reported by name, while a root that is not a
 * ConstraintLayout fails at the casts.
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

public final class BaseTitleLayoutBinding implements ViewBinding {
  /**
   * Holds the same object as superLayout; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView baseBackClick;

  @NonNull
  public final TextView baseTitleText;

  @NonNull
  public final ImageView placeholderImage1;

  @NonNull
  public final ImageView placeholderImage2;

  @NonNull
  public final ImageView placeholderImage3;

  /**
   * Not looked up by ID: bind assigns the root view here, so this field can never be the missing
   * view.
   */
  @NonNull
  public final ConstraintLayout superLayout;

  private BaseTitleLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView baseBackClick, @NonNull TextView baseTitleText,
      @NonNull ImageView placeholderImage1, @NonNull ImageView placeholderImage2,
      @NonNull ImageView placeholderImage3, @NonNull ConstraintLayout superLayout) {
    this.rootView = rootView;
    this.baseBackClick = baseBackClick;
    this.baseTitleText = baseTitleText;
    this.placeholderImage1 = placeholderImage1;
    this.placeholderImage2 = placeholderImage2;
    this.placeholderImage3 = placeholderImage3;
    this.superLayout = superLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseTitleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseTitleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the returned view is this layout's root even when a parent is
    // given.
    View root = inflater.inflate(R.layout.base_title_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseTitleLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      // Lookups run in field order, and id is set before each one so the failure branch below
      // knows which view came back null.
      id = R.id.baseBackClick;
      ImageView baseBackClick = ViewBindings.findChildViewById(rootView, id);
      if (baseBackClick == null) {
        break missingId;
      }

      id = R.id.baseTitleText;
      TextView baseTitleText = ViewBindings.findChildViewById(rootView, id);
      if (baseTitleText == null) {
        break missingId;
      }

      // The resource IDs keep their underscores while the Java fields drop them; for example,
      // placeholderImage_1 binds to placeholderImage1.
      id = R.id.placeholderImage_1;
      ImageView placeholderImage1 = ViewBindings.findChildViewById(rootView, id);
      if (placeholderImage1 == null) {
        break missingId;
      }

      id = R.id.placeholderImage_2;
      ImageView placeholderImage2 = ViewBindings.findChildViewById(rootView, id);
      if (placeholderImage2 == null) {
        break missingId;
      }

      id = R.id.placeholderImage_3;
      ImageView placeholderImage3 = ViewBindings.findChildViewById(rootView, id);
      if (placeholderImage3 == null) {
        break missingId;
      }

      // This cast runs only after every lookup has succeeded, so it can never be the reported
      // missing view; a root of the wrong type throws ClassCastException here instead.
      ConstraintLayout superLayout = (ConstraintLayout) rootView;

      return new BaseTitleLayoutBinding((ConstraintLayout) rootView, baseBackClick, baseTitleText,
          placeholderImage1, placeholderImage2, placeholderImage3, superLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
