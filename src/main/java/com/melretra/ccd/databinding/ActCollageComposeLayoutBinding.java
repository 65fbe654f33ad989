/*
 * Turns the act_collage_compose_layout layout into an object with typed fields for its views.
 * inflate creates the tree and delegates to bind, which looks up each id in order and builds the
 * instance only when all are present. If an id is missing, a NullPointerException names the first
 * one not found, so no returned instance has a null field.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;
import com.melretra.ccd.view.CollageComposeView;

public final class ActCollageComposeLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView btnRandomize;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final FrameLayout canvasContainer;

  /**
   * Typed as CollageComposeView, so the layout element under R.id.composeView must be that class
   * or a subclass, or bind fails with a ClassCastException.
   */
  @NonNull
  public final CollageComposeView composeView;

  @NonNull
  public final TextView tvTitle;

  /**
   * Reachable only from bind, after every view has been found. Several parameters are TextView, so
   * the argument order must match the call in bind.
   */
  private ActCollageComposeLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomBar, @NonNull ImageView btnClose,
      @NonNull TextView btnRandomize, @NonNull TextView btnSave,
      @NonNull FrameLayout canvasContainer, @NonNull CollageComposeView composeView,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnClose = btnClose;
    this.btnRandomize = btnRandomize;
    this.btnSave = btnSave;
    this.canvasContainer = canvasContainer;
    this.composeView = composeView;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActCollageComposeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActCollageComposeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root its layout parameters while inflate
    // still returns the layout's own root. That root is what bind must receive, and parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.act_collage_compose_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActCollageComposeLayoutBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Ids are checked in field order; if btnSave and tvTitle were both missing, the message
      // would name only btnSave.
      id = R.id.bottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnRandomize;
      TextView btnRandomize = ViewBindings.findChildViewById(rootView, id);
      if (btnRandomize == null) {
        break missingId;
      }

      id = R.id.btnSave;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.canvasContainer;
      FrameLayout canvasContainer = ViewBindings.findChildViewById(rootView, id);
      if (canvasContainer == null) {
        break missingId;
      }

      id = R.id.composeView;
      CollageComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast runs after every lookup, so a wrong root type surfaces as a
      // ClassCastException only when no id is missing.
      return new ActCollageComposeLayoutBinding((ConstraintLayout) rootView, bottomBar, btnClose,
          btnRandomize, btnSave, canvasContainer, composeView, tvTitle);
    }
    // The reported name is the full package:type/entry resource name of the failed id, for example
    // one ending in :id/composeView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
