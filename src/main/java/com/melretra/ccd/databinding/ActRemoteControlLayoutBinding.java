/*
 * Gives code typed references to four views of the act_remote_control_layout resource and to its
 * LinearLayout root. It also holds a nested BaseTitleLayoutBinding for the view with ID
 * baseLayout. bind looks up each ID in turn and wraps the baseLayout view in its own binding. It
 * builds the immutable result only after all lookups succeed, and reports a missing ID by name
 * through a NullPointerException.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class ActRemoteControlLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds a binding object rather than a view, so callers reach the nested layout's children
   * through this field's own members.
   */
  @NonNull
  public final BaseTitleLayoutBinding baseLayout;

  @NonNull
  public final ConstraintLayout beControlClick;

  @NonNull
  public final Button cameraClick;

  @NonNull
  public final ConstraintLayout controlClick;

  @NonNull
  public final TextView explanationClick;

  /**
   * Private; only bind constructs it, after the nested binding and all four views are in hand.
   */
  private ActRemoteControlLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull BaseTitleLayoutBinding baseLayout, @NonNull ConstraintLayout beControlClick,
      @NonNull Button cameraClick, @NonNull ConstraintLayout controlClick,
      @NonNull TextView explanationClick) {
    this.rootView = rootView;
    this.baseLayout = baseLayout;
    this.beControlClick = beControlClick;
    this.cameraClick = cameraClick;
    this.controlClick = controlClick;
    this.explanationClick = explanationClick;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActRemoteControlLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActRemoteControlLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params unless attachToParent asks for addView,
    // which then requires that parent to be non-null.
    View root = inflater.inflate(R.layout.act_remote_control_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActRemoteControlLayoutBinding bind(@NonNull View rootView) {
    int id;
    // If baseLayout itself is missing, id still holds R.id.baseLayout at the break and the message
    // names it; a miss on explanationClick instead leaves id at R.id.explanationClick.
    missingId: {
      id = R.id.baseLayout;
      // Looked up as a plain View because only BaseTitleLayoutBinding works with its contents.
      View baseLayout = ViewBindings.findChildViewById(rootView, id);
      if (baseLayout == null) {
        break missingId;
      }
      // Runs as soon as baseLayout is found and before the remaining lookups, so the nested
      // binding is built even when a later ID turns out to be missing and the whole call throws.
      BaseTitleLayoutBinding binding_baseLayout = BaseTitleLayoutBinding.bind(baseLayout);

      id = R.id.beControlClick;
      ConstraintLayout beControlClick = ViewBindings.findChildViewById(rootView, id);
      if (beControlClick == null) {
        break missingId;
      }

      id = R.id.cameraClick;
      Button cameraClick = ViewBindings.findChildViewById(rootView, id);
      if (cameraClick == null) {
        break missingId;
      }

      id = R.id.controlClick;
      ConstraintLayout controlClick = ViewBindings.findChildViewById(rootView, id);
      if (controlClick == null) {
        break missingId;
      }

      id = R.id.explanationClick;
      TextView explanationClick = ViewBindings.findChildViewById(rootView, id);
      if (explanationClick == null) {
        break missingId;
      }

      // Requires the bound view to be a LinearLayout, otherwise the cast throws
      // ClassCastException.
      return new ActRemoteControlLayoutBinding((LinearLayout) rootView, binding_baseLayout,
          beControlClick, cameraClick, controlClick, explanationClick);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
