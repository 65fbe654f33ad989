/*
 * Holds the single ZLoadingView of the popup_load layout under a RelativeLayout root. inflate
 * always ends in bind, which returns a binding only when the loadview lookup succeeds and
 * otherwise throws a NullPointerException naming that id.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;
import com.zyao89.view.zloading.ZLoadingView;

public final class PopupLoadBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ZLoadingView loadview;

  private PopupLoadBinding(@NonNull RelativeLayout rootView, @NonNull ZLoadingView loadview) {
    this.rootView = rootView;
    this.loadview = loadview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupLoadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupLoadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the addView below does any attaching and needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.popup_load, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupLoadBinding bind(@NonNull View rootView) {
    // The lookup leaves the block with the id of the view if it is missing.
    int id;
    missingId: {
      id = R.id.loadview;
      ZLoadingView loadview = ViewBindings.findChildViewById(rootView, id);
      if (loadview == null) {
        break missingId;
      }

      // The RelativeLayout cast runs after the lookup, so a root of another type fails here with
      // ClassCastException.
      return new PopupLoadBinding((RelativeLayout) rootView, loadview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
