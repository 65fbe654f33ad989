/*
 * Holds the act_control_layout tree: a ConstraintLayout root plus six child views found by id,
 * including a SurfaceView and a Button. Instances come only from bind, which the inflate overloads
 * call after inflating. bind checks the children in a fixed order and stops at the first absent
 * one, throwing a NullPointerException that names its resource entry.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class ActControlLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backClick;

  @NonNull
  public final Button btnTakePicture;

  @NonNull
  public final TextView noDataText;

  @NonNull
  public final TextView phoneName;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final TextView typeText;

  /**
   * The constructor is private, so bind is the only way to build an instance, and bind passes only
   * views it has already checked for null.
   */
  private ActControlLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backClick, @NonNull Button btnTakePicture, @NonNull TextView noDataText,
      @NonNull TextView phoneName, @NonNull SurfaceView surfaceView, @NonNull TextView typeText) {
    this.rootView = rootView;
    this.backClick = backClick;
    this.btnTakePicture = btnTakePicture;
    this.noDataText = noDataText;
    this.phoneName = phoneName;
    this.surfaceView = surfaceView;
    this.typeText = typeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActControlLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached tree: null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActControlLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the view by hand keeps one code path for both attach choices;
    // with attachToParent true and a null parent, the addView call throws a NullPointerException.
    View root = inflater.inflate(R.layout.act_control_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActControlLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.backClick;
      ImageView backClick = ViewBindings.findChildViewById(rootView, id);
      if (backClick == null) {
        break missingId;
      }

      // Lookups run in the same order as the constructor arguments. If btnTakePicture and typeText
      // are both absent, id holds R.id.btnTakePicture when the block is left, and that is the name
      // reported.
      id = R.id.btnTakePicture;
      Button btnTakePicture = ViewBindings.findChildViewById(rootView, id);
      if (btnTakePicture == null) {
        break missingId;
      }

      id = R.id.noDataText;
      TextView noDataText = ViewBindings.findChildViewById(rootView, id);
      if (noDataText == null) {
        break missingId;
      }

      id = R.id.phoneName;
      TextView phoneName = ViewBindings.findChildViewById(rootView, id);
      if (phoneName == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.typeText;
      TextView typeText = ViewBindings.findChildViewById(rootView, id);
      if (typeText == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout; otherwise the cast fails even when all six children
      // were found.
      return new ActControlLayoutBinding((ConstraintLayout) rootView, backClick, btnTakePicture,
          noDataText, phoneName, surfaceView, typeText);
    }
    // getResourceName returns "package:type/entry", for example "com.melretra.ccd:id/typeText".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
