/*
 * Binds the act_be_control_layout layout: a LinearLayout root with a baseLayout view, wrapped in a
 * nested BaseTitleLayoutBinding, and a btnStartCamera text view. bind looks up both by id before
 * constructing, and inflate passes its newly created tree to bind.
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

public final class ActBeControlLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding built in bind from the baseLayout view, not the view itself.
   */
  @NonNull
  public final BaseTitleLayoutBinding baseLayout;

  @NonNull
  public final TextView btnStartCamera;

  private ActBeControlLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull BaseTitleLayoutBinding baseLayout, @NonNull TextView btnStartCamera) {
    this.rootView = rootView;
    this.baseLayout = baseLayout;
    this.btnStartCamera = btnStartCamera;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActBeControlLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActBeControlLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_be_control_layout, parent, false);
    // Needs a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActBeControlLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.baseLayout;
      View baseLayout = ViewBindings.findChildViewById(rootView, id);
      if (baseLayout == null) {
        break missingId;
      }
      // The nested binding is created before btnStartCamera is checked. If that lookup then fails,
      // this binding is dropped and the exception names btnStartCamera.
      BaseTitleLayoutBinding binding_baseLayout = BaseTitleLayoutBinding.bind(baseLayout);

      id = R.id.btnStartCamera;
      TextView btnStartCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnStartCamera == null) {
        break missingId;
      }

      // Requires the inflated root to be a LinearLayout.
      return new ActBeControlLayoutBinding((LinearLayout) rootView, binding_baseLayout,
          btnStartCamera);
    }
    // id is whichever lookup broke out, so the message names baseLayout or btnStartCamera in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
