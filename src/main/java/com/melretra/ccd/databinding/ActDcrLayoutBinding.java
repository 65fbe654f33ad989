/*
 * Binds the act_dcr_layout view tree to typed, final fields so callers reach each view directly
 * instead of searching the tree every time. Control runs from inflate to bind to the private
 * constructor. inflate builds the layout without attaching it and attaches it only if the caller
 * asks. bind then looks up all 28 required children in a fixed order and stops at the first id it
 * cannot find. The finished object holds only these view references and does nothing after
 * construction.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;
import com.melretra.ccd.view.DcrWatermarkView;

public final class ActDcrLayoutBinding implements ViewBinding {
  /**
   * The layout root stays private and is read through getRoot. bind casts it to ConstraintLayout
   * only after every child lookup succeeds, so a root of another class fails at that cast and not
   * during the lookups.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backClick;

  @NonNull
  public final ImageView btnExposureBack;

  @NonNull
  public final ImageView btnFlash;

  @NonNull
  public final ImageView btnGallery;

  @NonNull
  public final FrameLayout btnShutter;

  @NonNull
  public final ImageView btnSwitchCamera;

  @NonNull
  public final TextView btnTopMore;

  /**
   * This field is declared as the app's own view class. If the layout puts a different class under
   * this id, the typed assignment in bind throws ClassCastException instead of the missing-view
   * exception.
   */
  @NonNull
  public final DcrWatermarkView dcrWatermarkOverlay;

  @NonNull
  public final LinearLayout exposureBar;

  @NonNull
  public final LinearLayout exposureControlRow;

  @NonNull
  public final SeekBar exposureSeekBar;

  @NonNull
  public final LinearLayout functionLayout;

  @NonNull
  public final ImageView ivLightIcon;

  @NonNull
  public final LinearLayout lightClick;

  @NonNull
  public final LinearLayout modeActionRow;

  @NonNull
  public final FrameLayout previewArea;

  /**
   * This is a nested ConstraintLayout found by its own id, separate from the root returned by
   * getRoot.
   */
  @NonNull
  public final ConstraintLayout previewContainer;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final FrameLayout savingOverlay;

  @NonNull
  public final ProgressBar savingProgress;

  @NonNull
  public final ImageView setClick;

  @NonNull
  public final LinearLayout shutterRow;

  /**
   * Typed as plain View, so any view class placed under this id meets the binding.
   */
  @NonNull
  public final View takePictureView;

  @NonNull
  public final ImageView thumbPreview;

  @NonNull
  public final TextView tvFocalLength;

  @NonNull
  public final TextView tvLightValue;

  @NonNull
  public final TextView tvTemp;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so bind is the only way to get an instance. Because bind checks every lookup for null
   * first, all public fields are non-null once an object exists.
   */
  private ActDcrLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backClick,
      @NonNull ImageView btnExposureBack, @NonNull ImageView btnFlash, @NonNull ImageView btnGallery,
      @NonNull FrameLayout btnShutter, @NonNull ImageView btnSwitchCamera,
      @NonNull TextView btnTopMore, @NonNull DcrWatermarkView dcrWatermarkOverlay,
      @NonNull LinearLayout exposureBar, @NonNull LinearLayout exposureControlRow,
      @NonNull SeekBar exposureSeekBar, @NonNull LinearLayout functionLayout,
      @NonNull ImageView ivLightIcon, @NonNull LinearLayout lightClick,
      @NonNull LinearLayout modeActionRow, @NonNull FrameLayout previewArea,
      @NonNull ConstraintLayout previewContainer, @NonNull PreviewView previewView,
      @NonNull FrameLayout savingOverlay, @NonNull ProgressBar savingProgress,
      @NonNull ImageView setClick, @NonNull LinearLayout shutterRow, @NonNull View takePictureView,
      @NonNull ImageView thumbPreview, @NonNull TextView tvFocalLength,
      @NonNull TextView tvLightValue, @NonNull TextView tvTemp, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.backClick = backClick;
    this.btnExposureBack = btnExposureBack;
    this.btnFlash = btnFlash;
    this.btnGallery = btnGallery;
    this.btnShutter = btnShutter;
    this.btnSwitchCamera = btnSwitchCamera;
    this.btnTopMore = btnTopMore;
    this.dcrWatermarkOverlay = dcrWatermarkOverlay;
    this.exposureBar = exposureBar;
    this.exposureControlRow = exposureControlRow;
    this.exposureSeekBar = exposureSeekBar;
    this.functionLayout = functionLayout;
    this.ivLightIcon = ivLightIcon;
    this.lightClick = lightClick;
    this.modeActionRow = modeActionRow;
    this.previewArea = previewArea;
    this.previewContainer = previewContainer;
    this.previewView = previewView;
    this.savingOverlay = savingOverlay;
    this.savingProgress = savingProgress;
    this.setClick = setClick;
    this.shutterRow = shutterRow;
    this.takePictureView = takePictureView;
    this.thumbPreview = thumbPreview;
    this.tvFocalLength = tvFocalLength;
    this.tvLightValue = tvLightValue;
    this.tvTemp = tvTemp;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the same view that was handed to bind, which is the view to pass to setContentView or
   * to add to a container.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment. LayoutInflater then has no parent to build the root
   * element's layout parameters from, so callers placing the root in a container supply those
   * themselves.
   */
  @NonNull
  public static ActDcrLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActDcrLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false and attaches by hand afterwards. With true, LayoutInflater
    // returns the parent instead of the layout root, and bind needs the layout root.
    View root = inflater.inflate(R.layout.act_dcr_layout, parent, false);
    // Passing true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attachment, so if a child is missing the exception is thrown with the
    // root already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActDcrLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // Any break leaves this labeled block and skips the return, so the code after the block runs
    // only when a lookup has failed. The lookups run in the order listed. For example, if both
    // btnFlash and tvTitle were absent, id would hold R.id.btnFlash at the break, and only
    // btnFlash would be named.
    missingId: {
      id = R.id.backClick;
      // A lookup that finds nothing yields null and triggers the break. A view of the wrong class
      // would instead fail at this typed assignment.
      ImageView backClick = ViewBindings.findChildViewById(rootView, id);
      if (backClick == null) {
        break missingId;
      }

      id = R.id.btnExposureBack;
      ImageView btnExposureBack = ViewBindings.findChildViewById(rootView, id);
      if (btnExposureBack == null) {
        break missingId;
      }

      id = R.id.btnFlash;
      ImageView btnFlash = ViewBindings.findChildViewById(rootView, id);
      if (btnFlash == null) {
        break missingId;
      }

      id = R.id.btnGallery;
      ImageView btnGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnGallery == null) {
        break missingId;
      }

      id = R.id.btnShutter;
      FrameLayout btnShutter = ViewBindings.findChildViewById(rootView, id);
      if (btnShutter == null) {
        break missingId;
      }

      id = R.id.btnSwitchCamera;
      ImageView btnSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchCamera == null) {
        break missingId;
      }

      id = R.id.btnTopMore;
      TextView btnTopMore = ViewBindings.findChildViewById(rootView, id);
      if (btnTopMore == null) {
        break missingId;
      }

      id = R.id.dcrWatermarkOverlay;
      DcrWatermarkView dcrWatermarkOverlay = ViewBindings.findChildViewById(rootView, id);
      if (dcrWatermarkOverlay == null) {
        break missingId;
      }

      id = R.id.exposureBar;
      LinearLayout exposureBar = ViewBindings.findChildViewById(rootView, id);
      if (exposureBar == null) {
        break missingId;
      }

      id = R.id.exposureControlRow;
      LinearLayout exposureControlRow = ViewBindings.findChildViewById(rootView, id);
      if (exposureControlRow == null) {
        break missingId;
      }

      id = R.id.exposureSeekBar;
      SeekBar exposureSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (exposureSeekBar == null) {
        break missingId;
      }

      id = R.id.functionLayout;
      LinearLayout functionLayout = ViewBindings.findChildViewById(rootView, id);
      if (functionLayout == null) {
        break missingId;
      }

      id = R.id.ivLightIcon;
      ImageView ivLightIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivLightIcon == null) {
        break missingId;
      }

      id = R.id.lightClick;
      LinearLayout lightClick = ViewBindings.findChildViewById(rootView, id);
      if (lightClick == null) {
        break missingId;
      }

      id = R.id.modeActionRow;
      LinearLayout modeActionRow = ViewBindings.findChildViewById(rootView, id);
      if (modeActionRow == null) {
        break missingId;
      }

      id = R.id.previewArea;
      FrameLayout previewArea = ViewBindings.findChildViewById(rootView, id);
      if (previewArea == null) {
        break missingId;
      }

      id = R.id.previewContainer;
      ConstraintLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.savingOverlay;
      FrameLayout savingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (savingOverlay == null) {
        break missingId;
      }

      id = R.id.savingProgress;
      ProgressBar savingProgress = ViewBindings.findChildViewById(rootView, id);
      if (savingProgress == null) {
        break missingId;
      }

      id = R.id.setClick;
      ImageView setClick = ViewBindings.findChildViewById(rootView, id);
      if (setClick == null) {
        break missingId;
      }

      id = R.id.shutterRow;
      LinearLayout shutterRow = ViewBindings.findChildViewById(rootView, id);
      if (shutterRow == null) {
        break missingId;
      }

      id = R.id.takePictureView;
      View takePictureView = ViewBindings.findChildViewById(rootView, id);
      if (takePictureView == null) {
        break missingId;
      }

      id = R.id.thumbPreview;
      ImageView thumbPreview = ViewBindings.findChildViewById(rootView, id);
      if (thumbPreview == null) {
        break missingId;
      }

      id = R.id.tvFocalLength;
      TextView tvFocalLength = ViewBindings.findChildViewById(rootView, id);
      if (tvFocalLength == null) {
        break missingId;
      }

      id = R.id.tvLightValue;
      TextView tvLightValue = ViewBindings.findChildViewById(rootView, id);
      if (tvLightValue == null) {
        break missingId;
      }

      id = R.id.tvTemp;
      TextView tvTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvTemp == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // All 28 children were found, so the cast root and every reference go to the constructor in
      // the same order as its parameters.
      return new ActDcrLayoutBinding((ConstraintLayout) rootView, backClick, btnExposureBack,
          btnFlash, btnGallery, btnShutter, btnSwitchCamera, btnTopMore, dcrWatermarkOverlay,
          exposureBar, exposureControlRow, exposureSeekBar, functionLayout, ivLightIcon,
          lightClick, modeActionRow, previewArea, previewContainer, previewView, savingOverlay,
          savingProgress, setClick, shutterRow, takePictureView, thumbPreview, tvFocalLength,
          tvLightValue, tvTemp, tvTitle);
    }
    // Turns the int id left by the last lookup into its full resource name, in package:type/entry
    // form such as com.melretra.ccd:id/tvTitle, so the message names the view instead of showing a
    // bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException, so callers of bind and inflate need no try block. A
    // layout that lacks any bound id fails here the first time it is bound, not later when the
    // field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
