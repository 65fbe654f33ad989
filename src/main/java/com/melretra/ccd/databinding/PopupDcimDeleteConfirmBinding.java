/*
 * Binds the popup_dcim_delete_confirm layout, a FrameLayout root with four TextView children,
 * confirmCancel, confirmDelete, confirmMessage and confirmTitle, to final fields. The inflate
 * overloads build the tree and pass its root to bind, which looks the four children up in order
 * and either constructs the binding or throws with the name of the first absent id.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class PopupDcimDeleteConfirmBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * All four fields are TextView, so text and click listeners can be set on them directly without
   * casts.
   */
  @NonNull
  public final TextView confirmCancel;

  @NonNull
  public final TextView confirmDelete;

  @NonNull
  public final TextView confirmMessage;

  @NonNull
  public final TextView confirmTitle;

  private PopupDcimDeleteConfirmBinding(@NonNull FrameLayout rootView,
      @NonNull TextView confirmCancel, @NonNull TextView confirmDelete,
      @NonNull TextView confirmMessage, @NonNull TextView confirmTitle) {
    this.rootView = rootView;
    this.confirmCancel = confirmCancel;
    this.confirmDelete = confirmDelete;
    this.confirmMessage = confirmMessage;
    this.confirmTitle = confirmTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupDcimDeleteConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing true for attachToParent requires a non-null parent, since addView is called on it
   * directly.
   */
  @NonNull
  public static PopupDcimDeleteConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_dcim_delete_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupDcimDeleteConfirmBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // Lookups run cancel, delete, message, title; if both confirmDelete and confirmTitle are
    // absent, the error names confirmDelete because it is checked first.
    missingId: {
      id = R.id.confirmCancel;
      TextView confirmCancel = ViewBindings.findChildViewById(rootView, id);
      if (confirmCancel == null) {
        break missingId;
      }

      id = R.id.confirmDelete;
      TextView confirmDelete = ViewBindings.findChildViewById(rootView, id);
      if (confirmDelete == null) {
        break missingId;
      }

      id = R.id.confirmMessage;
      TextView confirmMessage = ViewBindings.findChildViewById(rootView, id);
      if (confirmMessage == null) {
        break missingId;
      }

      id = R.id.confirmTitle;
      TextView confirmTitle = ViewBindings.findChildViewById(rootView, id);
      if (confirmTitle == null) {
        break missingId;
      }

      // All four child arguments are TextView, so swapping two still compiles and fills the wrong
      // fields; the order must match the constructor's parameters.
      return new PopupDcimDeleteConfirmBinding((FrameLayout) rootView, confirmCancel, confirmDelete,
          confirmMessage, confirmTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
