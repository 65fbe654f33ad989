/*
 * Wraps the adapter_scoket_layout layout, whose root is a LinearLayout, in a holder with two
 * required TextViews. inflate produces the view tree, and bind validates and captures the
 * children, throwing if either ID is absent.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class AdapterScoketLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView adapterIp;

  @NonNull
  public final TextView adapterName;

  private AdapterScoketLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView adapterIp, @NonNull TextView adapterName) {
    this.rootView = rootView;
    this.adapterIp = adapterIp;
    this.adapterName = adapterName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterScoketLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterScoketLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attach is false, the inflater returns the layout's own root; parent, if given, only
    // shapes the layout parameters until addView below.
    View root = inflater.inflate(R.layout.adapter_scoket_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterScoketLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      id = R.id.adapterIp;
      TextView adapterIp = ViewBindings.findChildViewById(rootView, id);
      if (adapterIp == null) {
        break missingId;
      }

      // Reached only when adapterIp was found; if both views are absent, the reported name is
      // adapterIp's, since it is checked first.
      id = R.id.adapterName;
      TextView adapterName = ViewBindings.findChildViewById(rootView, id);
      if (adapterName == null) {
        break missingId;
      }

      // A root of any type other than LinearLayout makes this cast throw ClassCastException.
      return new AdapterScoketLayoutBinding((LinearLayout) rootView, adapterIp, adapterName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
