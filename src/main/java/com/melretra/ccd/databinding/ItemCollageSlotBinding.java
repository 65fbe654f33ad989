/*
 * Binds the collage slot layout, R.layout.item_collage_slot, whose FrameLayout root holds five
 * child views. Callers obtain a holder through inflate, which creates the view tree and calls
 * bind, or through bind on an existing view. bind resolves the five children in declaration order
 * and stops at the first missing one, throwing a NullPointerException that names its resource.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class ItemCollageSlotBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView addIcon;

  @NonNull
  public final FrameLayout addLayout;

  @NonNull
  public final ImageView photoImage;

  @NonNull
  public final FrameLayout photoLayout;

  @NonNull
  public final ImageView removeClick;

  /**
   * Only bind calls this private constructor, and only with non-null views, so each public field
   * is set once and is never null.
   */
  private ItemCollageSlotBinding(@NonNull FrameLayout rootView, @NonNull ImageView addIcon,
      @NonNull FrameLayout addLayout, @NonNull ImageView photoImage,
      @NonNull FrameLayout photoLayout, @NonNull ImageView removeClick) {
    this.rootView = rootView;
    this.addIcon = addIcon;
    this.addLayout = addLayout;
    this.photoImage = photoImage;
    this.photoLayout = photoLayout;
    this.removeClick = removeClick;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCollageSlotBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent makes the inflater ignore the root's layout_ attributes, since there is no
    // container to build params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCollageSlotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_collage_slot, parent, false);
    // Adds only when asked; with true and a null parent, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCollageSlotBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.addIcon;
      ImageView addIcon = ViewBindings.findChildViewById(rootView, id);
      if (addIcon == null) {
        break missingId;
      }

      id = R.id.addLayout;
      FrameLayout addLayout = ViewBindings.findChildViewById(rootView, id);
      if (addLayout == null) {
        break missingId;
      }

      id = R.id.photoImage;
      ImageView photoImage = ViewBindings.findChildViewById(rootView, id);
      if (photoImage == null) {
        break missingId;
      }

      id = R.id.photoLayout;
      FrameLayout photoLayout = ViewBindings.findChildViewById(rootView, id);
      if (photoLayout == null) {
        break missingId;
      }

      id = R.id.removeClick;
      ImageView removeClick = ViewBindings.findChildViewById(rootView, id);
      if (removeClick == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a FrameLayout; any other view type throws
      // ClassCastException here, after all lookups have passed.
      return new ItemCollageSlotBinding((FrameLayout) rootView, addIcon, addLayout, photoImage,
          photoLayout, removeClick);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
