/*
 * Wraps the act_connect_layout view tree in an object that holds its LinearLayout root and four
 * child views, one of which is wrapped in its own BaseTitleLayoutBinding. Both inflate overloads
 * end in bind, which can also be called on an existing tree. bind resolves every child by id and
 * throws a NullPointerException naming the first one it cannot find, so an instance never holds a
 * null view.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;
import com.melretra.ccd.view.WaveRippleView;

public final class ActConnectLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BaseTitleLayoutBinding baseLayout;

  @NonNull
  public final TextView btnStartCamera;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final WaveRippleView rippleView;

  private ActConnectLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull BaseTitleLayoutBinding baseLayout, @NonNull TextView btnStartCamera,
      @NonNull RecyclerView recyclerView, @NonNull WaveRippleView rippleView) {
    this.rootView = rootView;
    this.baseLayout = baseLayout;
    this.btnStartCamera = btnStartCamera;
    this.recyclerView = recyclerView;
    this.rippleView = rippleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActConnectLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the XML root's layout params are not resolved against any
    // container; use the three-argument form when the container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActConnectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params, and attaching
    // happens separately below. If attachToParent is true, parent must not be null, because
    // addView is then called on it.
    View root = inflater.inflate(R.layout.act_connect_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActConnectLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.baseLayout;
      View baseLayout = ViewBindings.findChildViewById(rootView, id);
      if (baseLayout == null) {
        break missingId;
      }
      // The included layout is bound at this point, so its own lookups run before btnStartCamera
      // is checked.
      BaseTitleLayoutBinding binding_baseLayout = BaseTitleLayoutBinding.bind(baseLayout);

      id = R.id.btnStartCamera;
      TextView btnStartCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnStartCamera == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.rippleView;
      WaveRippleView rippleView = ViewBindings.findChildViewById(rootView, id);
      if (rippleView == null) {
        break missingId;
      }

      // The cast requires the bound root to be a LinearLayout; any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new ActConnectLayoutBinding((LinearLayout) rootView, binding_baseLayout,
          btnStartCamera, recyclerView, rippleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example message: "Missing required view with ID: com.melretra.ccd:id/rippleView".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
