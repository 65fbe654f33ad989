/*
 * Binds the act_be_control_camera_layout layout. Its LinearLayout root holds a GridOverlayView, a
 * SeekBar, a SurfaceView, a plain View stored as takePictureClick, and a top view that is wrapped
 * in a nested BaseTitleLayoutBinding. bind checks all five by id in order and throws a
 * NullPointerException naming the first missing one. inflate only creates the tree, optionally
 * adds it to a parent, and defers to bind.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;
import com.melretra.ccd.view.GridOverlayView;

public final class ActBeControlCameraLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridOverlayView gridOverlay;

  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final SurfaceView surfaceView;

  /**
   * Declared as View, so any view type carrying this id satisfies the lookup.
   */
  @NonNull
  public final View takePictureClick;

  /**
   * Holds a nested binding built from the topLayout view rather than the view itself.
   */
  @NonNull
  public final BaseTitleLayoutBinding topLayout;

  private ActBeControlCameraLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull GridOverlayView gridOverlay, @NonNull SeekBar seekbar,
      @NonNull SurfaceView surfaceView, @NonNull View takePictureClick,
      @NonNull BaseTitleLayoutBinding topLayout) {
    this.rootView = rootView;
    this.gridOverlay = gridOverlay;
    this.seekbar = seekbar;
    this.surfaceView = surfaceView;
    this.takePictureClick = takePictureClick;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActBeControlCameraLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActBeControlCameraLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, a null parent throws at addView; false keeps the root detached.
    View root = inflater.inflate(R.layout.act_be_control_camera_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActBeControlCameraLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.gridOverlay;
      GridOverlayView gridOverlay = ViewBindings.findChildViewById(rootView, id);
      if (gridOverlay == null) {
        break missingId;
      }

      id = R.id.seekbar;
      SeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.takePictureClick;
      View takePictureClick = ViewBindings.findChildViewById(rootView, id);
      if (takePictureClick == null) {
        break missingId;
      }

      id = R.id.topLayout;
      // Looked up as a plain View because it is handed on to BaseTitleLayoutBinding.bind instead
      // of being stored.
      View topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }
      BaseTitleLayoutBinding binding_topLayout = BaseTitleLayoutBinding.bind(topLayout);

      // The LinearLayout cast requires the inflated root to be of that type.
      return new ActBeControlCameraLayoutBinding((LinearLayout) rootView, gridOverlay, seekbar,
          surfaceView, takePictureClick, binding_topLayout);
    }
    // Example: a layout that has gridOverlay and seekbar but lacks surfaceView reports
    // surfaceView, and takePictureClick and topLayout are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
