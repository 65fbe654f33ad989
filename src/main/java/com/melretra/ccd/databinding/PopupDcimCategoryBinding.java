/*
 * Binds the popup_dcim_category layout, a FrameLayout root holding one RecyclerView, to typed
 * fields: inflate builds the view tree, bind finds categoryRecyclerView among the root's
 * descendants and constructs the binding, and getRoot hands back the root for display.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class PopupDcimCategoryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView categoryRecyclerView;

  private PopupDcimCategoryBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView categoryRecyclerView) {
    this.rootView = rootView;
    this.categoryRecyclerView = categoryRecyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupDcimCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupDcimCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params here; attaching is done by hand so root stays the
    // layout's own FrameLayout for bind.
    View root = inflater.inflate(R.layout.popup_dcim_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupDcimCategoryBinding bind(@NonNull View rootView) {
    int id;
    // With a single required child, a failed lookup breaks to the throw with id set to
    // R.id.categoryRecyclerView.
    missingId: {
      id = R.id.categoryRecyclerView;
      RecyclerView categoryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (categoryRecyclerView == null) {
        break missingId;
      }

      // This cast requires the layout root to be a FrameLayout, otherwise it throws
      // ClassCastException.
      return new PopupDcimCategoryBinding((FrameLayout) rootView, categoryRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
