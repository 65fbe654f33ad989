/*
 * Binds the act_cpm_35_layout tree, whose ConstraintLayout root holds 38 child views looked up by
 * id, among them a CameraX PreviewView, a SeekBar, a ProgressBar and two ZoomFrameView instances.
 * The inflate overloads load the layout and hand the result to bind. bind must find all 38 ids
 * beneath the root before it builds the object. The lookups follow the constructor's argument
 * order, so the first missing id in that sequence is the one reported, and a successful bind
 * leaves no field null. Callers reach the views through the public final fields and the root
 * through getRoot.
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
import com.melretra.ccd.view.ZoomFrameView;

public final class ActCpm35LayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * backClick is first in the check order, so a root with no children at all is reported as
   * missing backClick.
   */
  @NonNull
  public final ImageView backClick;

  @NonNull
  public final ImageView btnExposureBack;

  @NonNull
  public final ImageView btnFlash;

  @NonNull
  public final ImageView btnGallery;

  /**
   * Declared as a FrameLayout, so the view with this id must be a FrameLayout or a subclass;
   * otherwise the typed assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final FrameLayout btnShutter;

  @NonNull
  public final ImageView btnSwitchCamera;

  @NonNull
  public final ImageView btnTimer;

  @NonNull
  public final TextView btnTimer10s;

  @NonNull
  public final TextView btnTimer3s;

  @NonNull
  public final TextView btnTimer5s;

  @NonNull
  public final ImageView btnTimerOff;

  @NonNull
  public final TextView btnTopMore;

  @NonNull
  public final ImageView dpClick;

  @NonNull
  public final LinearLayout exposureBar;

  @NonNull
  public final LinearLayout exposureControlRow;

  @NonNull
  public final SeekBar exposureSeekBar;

  @NonNull
  public final LinearLayout functionLayout;

  /**
   * gridOverlay has the same class as zoomFrame but a separate id, so the two fields refer to
   * different views.
   */
  @NonNull
  public final ZoomFrameView gridOverlay;

  @NonNull
  public final ImageView iconExposure;

  @NonNull
  public final ImageView ivLightIcon;

  @NonNull
  public final LinearLayout lightClick;

  @NonNull
  public final LinearLayout modeActionRow;

  /**
   * A nested ConstraintLayout child, distinct from the root ConstraintLayout returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout previewContainer;

  @NonNull
  public final PreviewView previewView;

  /**
   * Typed only as View, so callers get no widget-specific methods without a cast.
   */
  @NonNull
  public final View retroOverlay;

  /**
   * A FrameLayout, the same class as btnShutter; the two are told apart only by id.
   */
  @NonNull
  public final FrameLayout savingOverlay;

  @NonNull
  public final ProgressBar savingProgress;

  @NonNull
  public final ImageView setClick;

  @NonNull
  public final LinearLayout shutterRow;

  @NonNull
  public final View takePictureView;

  @NonNull
  public final ImageView thumbPreview;

  @NonNull
  public final LinearLayout timerOptionsRow;

  @NonNull
  public final TextView tvCountdown;

  @NonNull
  public final TextView tvFocalLength;

  @NonNull
  public final TextView tvLightValue;

  @NonNull
  public final TextView tvTemp;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ZoomFrameView zoomFrame;

  /**
   * Takes the root and all 38 views in the same order bind looks them up. Because it is private,
   * only bind calls it, and only after every argument has passed its null check.
   */
  private ActCpm35LayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backClick,
      @NonNull ImageView btnExposureBack, @NonNull ImageView btnFlash,
      @NonNull ImageView btnGallery, @NonNull FrameLayout btnShutter,
      @NonNull ImageView btnSwitchCamera, @NonNull ImageView btnTimer,
      @NonNull TextView btnTimer10s, @NonNull TextView btnTimer3s, @NonNull TextView btnTimer5s,
      @NonNull ImageView btnTimerOff, @NonNull TextView btnTopMore, @NonNull ImageView dpClick,
      @NonNull LinearLayout exposureBar, @NonNull LinearLayout exposureControlRow,
      @NonNull SeekBar exposureSeekBar, @NonNull LinearLayout functionLayout,
      @NonNull ZoomFrameView gridOverlay, @NonNull ImageView iconExposure,
      @NonNull ImageView ivLightIcon, @NonNull LinearLayout lightClick,
      @NonNull LinearLayout modeActionRow, @NonNull ConstraintLayout previewContainer,
      @NonNull PreviewView previewView, @NonNull View retroOverlay,
      @NonNull FrameLayout savingOverlay, @NonNull ProgressBar savingProgress,
      @NonNull ImageView setClick, @NonNull LinearLayout shutterRow, @NonNull View takePictureView,
      @NonNull ImageView thumbPreview, @NonNull LinearLayout timerOptionsRow,
      @NonNull TextView tvCountdown, @NonNull TextView tvFocalLength,
      @NonNull TextView tvLightValue, @NonNull TextView tvTemp, @NonNull TextView tvTitle,
      @NonNull ZoomFrameView zoomFrame) {
    this.rootView = rootView;
    this.backClick = backClick;
    this.btnExposureBack = btnExposureBack;
    this.btnFlash = btnFlash;
    this.btnGallery = btnGallery;
    this.btnShutter = btnShutter;
    this.btnSwitchCamera = btnSwitchCamera;
    this.btnTimer = btnTimer;
    this.btnTimer10s = btnTimer10s;
    this.btnTimer3s = btnTimer3s;
    this.btnTimer5s = btnTimer5s;
    this.btnTimerOff = btnTimerOff;
    this.btnTopMore = btnTopMore;
    this.dpClick = dpClick;
    this.exposureBar = exposureBar;
    this.exposureControlRow = exposureControlRow;
    this.exposureSeekBar = exposureSeekBar;
    this.functionLayout = functionLayout;
    this.gridOverlay = gridOverlay;
    this.iconExposure = iconExposure;
    this.ivLightIcon = ivLightIcon;
    this.lightClick = lightClick;
    this.modeActionRow = modeActionRow;
    this.previewContainer = previewContainer;
    this.previewView = previewView;
    this.retroOverlay = retroOverlay;
    this.savingOverlay = savingOverlay;
    this.savingProgress = savingProgress;
    this.setClick = setClick;
    this.shutterRow = shutterRow;
    this.takePictureView = takePictureView;
    this.thumbPreview = thumbPreview;
    this.timerOptionsRow = timerOptionsRow;
    this.tvCountdown = tvCountdown;
    this.tvFocalLength = tvFocalLength;
    this.tvLightValue = tvLightValue;
    this.tvTemp = tvTemp;
    this.tvTitle = tvTitle;
    this.zoomFrame = zoomFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view bind received, cast to ConstraintLayout, not previewContainer.
    return rootView;
  }

  @NonNull
  public static ActCpm35LayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: null parent, nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActCpm35LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it only informs layout params here. The root is attached below by
    // addView if requested, which throws a NullPointerException when attachToParent is true but
    // parent is null.
    View root = inflater.inflate(R.layout.act_cpm_35_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the fresh tree, so a layout file missing any of the 38 ids fails at inflation
    // time rather than on first use of a field.
    return bind(root);
  }

  @NonNull
  public static ActCpm35LayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is assigned before any break can happen, which is what lets the code after the labeled
      // block read it without an initializer.
      id = R.id.backClick;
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

      id = R.id.btnTimer;
      ImageView btnTimer = ViewBindings.findChildViewById(rootView, id);
      if (btnTimer == null) {
        break missingId;
      }

      // Ids are checked in ASCII order of their names, so btnTimer10s comes before btnTimer3s and
      // btnTimer5s because the character 1 sorts below 3 and 5.
      id = R.id.btnTimer10s;
      TextView btnTimer10s = ViewBindings.findChildViewById(rootView, id);
      if (btnTimer10s == null) {
        break missingId;
      }

      id = R.id.btnTimer3s;
      TextView btnTimer3s = ViewBindings.findChildViewById(rootView, id);
      if (btnTimer3s == null) {
        break missingId;
      }

      id = R.id.btnTimer5s;
      TextView btnTimer5s = ViewBindings.findChildViewById(rootView, id);
      if (btnTimer5s == null) {
        break missingId;
      }

      // btnTimerOff is an ImageView while the three duration options are TextViews, so changing
      // the widget class of any of these four in the layout breaks its typed lookup.
      id = R.id.btnTimerOff;
      ImageView btnTimerOff = ViewBindings.findChildViewById(rootView, id);
      if (btnTimerOff == null) {
        break missingId;
      }

      id = R.id.btnTopMore;
      TextView btnTopMore = ViewBindings.findChildViewById(rootView, id);
      if (btnTopMore == null) {
        break missingId;
      }

      id = R.id.dpClick;
      ImageView dpClick = ViewBindings.findChildViewById(rootView, id);
      if (dpClick == null) {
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

      // exposureSeekBar sits between exposureControlRow and functionLayout in the check order; if
      // it and every later view were absent, only exposureSeekBar would be named.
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

      id = R.id.gridOverlay;
      // gridOverlay is checked here, while zoomFrame, of the same class, is the last of the 38
      // lookups; a layout lacking only zoomFrame passes 37 checks before failing.
      ZoomFrameView gridOverlay = ViewBindings.findChildViewById(rootView, id);
      if (gridOverlay == null) {
        break missingId;
      }

      id = R.id.iconExposure;
      ImageView iconExposure = ViewBindings.findChildViewById(rootView, id);
      if (iconExposure == null) {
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

      id = R.id.previewContainer;
      // previewContainer and the root are both ConstraintLayouts, but only the root is cast; this
      // one is found through the lookup like any other child.
      ConstraintLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.previewView;
      // previewView is checked after previewContainer because the order goes by name (C before V),
      // not by nesting in the layout.
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.retroOverlay;
      // retroOverlay and takePictureView are looked up as plain View, so these two checks can fail
      // only by absence, never by a class mismatch.
      View retroOverlay = ViewBindings.findChildViewById(rootView, id);
      if (retroOverlay == null) {
        break missingId;
      }

      id = R.id.savingOverlay;
      FrameLayout savingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (savingOverlay == null) {
        break missingId;
      }

      // The lookup searches below rootView at any depth, so views nested inside rows or overlays
      // are found the same way as direct children.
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

      id = R.id.timerOptionsRow;
      LinearLayout timerOptionsRow = ViewBindings.findChildViewById(rootView, id);
      if (timerOptionsRow == null) {
        break missingId;
      }

      id = R.id.tvCountdown;
      TextView tvCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountdown == null) {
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

      // tvTitle is the last of five tv-prefixed TextViews checked back to back; all five share a
      // class, so only their ids tell them apart.
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.zoomFrame;
      ZoomFrameView zoomFrame = ViewBindings.findChildViewById(rootView, id);
      if (zoomFrame == null) {
        break missingId;
      }

      // Arguments follow the lookup order exactly. The constructor has runs of same-typed
      // parameters, such as tvCountdown through tvTitle, so a swapped pair would still compile but
      // bind the wrong views. The cast also requires rootView to be a ConstraintLayout.
      return new ActCpm35LayoutBinding((ConstraintLayout) rootView, backClick, btnExposureBack,
          btnFlash, btnGallery, btnShutter, btnSwitchCamera, btnTimer, btnTimer10s, btnTimer3s,
          btnTimer5s, btnTimerOff, btnTopMore, dpClick, exposureBar, exposureControlRow,
          exposureSeekBar, functionLayout, gridOverlay, iconExposure, ivLightIcon, lightClick,
          modeActionRow, previewContainer, previewView, retroOverlay, savingOverlay, savingProgress,
          setClick, shutterRow, takePictureView, thumbPreview, timerOptionsRow, tvCountdown,
          tvFocalLength, tvLightValue, tvTemp, tvTitle, zoomFrame);
    }
    // id still holds the id whose lookup failed. For example, a missing zoomFrame gives "Missing
    // required view with ID: com.melretra.ccd:id/zoomFrame".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers never receive a partly bound object whose fields could be null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
