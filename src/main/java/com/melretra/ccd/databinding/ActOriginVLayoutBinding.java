/*
 * Wraps the act_origin_v_layout view hierarchy and exposes the root plus twenty-eight descendant
 * views as typed final fields. Both inflate overloads end in bind, which looks up every child by
 * ID in a fixed order and calls the private constructor only after all of them are found. An
 * instance therefore exists only for a complete hierarchy. The fields are filled once and never
 * refreshed, so they stay tied to the hierarchy that was passed to bind.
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

public final class ActOriginVLayoutBinding implements ViewBinding {
  /**
   * This is the view handed to bind, not one looked up by ID. bind casts it to ConstraintLayout,
   * so a layout whose top element is another class fails with ClassCastException, and only after
   * all child lookups have passed.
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

  @NonNull
  public final ConstraintLayout previewContainer;

  /**
   * Typed as the CameraX PreviewView, so the view under this ID must be that class or a subclass,
   * or the assignment in bind throws ClassCastException.
   */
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
   * Declared as plain View, so any widget class under this ID satisfies bind; code that needs a
   * narrower type has to cast it itself.
   */
  @NonNull
  public final View takePictureView;

  @NonNull
  public final ImageView thumbPreview;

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

  /**
   * Private and called only from bind, after every argument has been checked non-null. Because the
   * fields are final, swapping in a different view means building a new binding through bind.
   */
  private ActOriginVLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backClick,
      @NonNull ImageView btnExposureBack, @NonNull ImageView btnFlash,
      @NonNull ImageView btnGallery, @NonNull FrameLayout btnShutter,
      @NonNull ImageView btnSwitchCamera, @NonNull TextView btnTopMore,
      @NonNull LinearLayout exposureBar, @NonNull LinearLayout exposureControlRow,
      @NonNull SeekBar exposureSeekBar, @NonNull LinearLayout functionLayout,
      @NonNull ImageView ivLightIcon, @NonNull LinearLayout lightClick,
      @NonNull LinearLayout modeActionRow, @NonNull FrameLayout previewArea,
      @NonNull ConstraintLayout previewContainer, @NonNull PreviewView previewView,
      @NonNull FrameLayout savingOverlay, @NonNull ProgressBar savingProgress,
      @NonNull ImageView setClick, @NonNull LinearLayout shutterRow,
      @NonNull View takePictureView, @NonNull ImageView thumbPreview,
      @NonNull TextView tvCountdown, @NonNull TextView tvFocalLength,
      @NonNull TextView tvLightValue, @NonNull TextView tvTemp, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.backClick = backClick;
    this.btnExposureBack = btnExposureBack;
    this.btnFlash = btnFlash;
    this.btnGallery = btnGallery;
    this.btnShutter = btnShutter;
    this.btnSwitchCamera = btnSwitchCamera;
    this.btnTopMore = btnTopMore;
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
    this.tvCountdown = tvCountdown;
    this.tvFocalLength = tvFocalLength;
    this.tvLightValue = tvLightValue;
    this.tvTemp = tvTemp;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns exactly the view given to bind, so this is the object to display or add to a
   * container; the child fields are all descendants of it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActOriginVLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false. The inflater therefore has no parent to build LayoutParams
    // from, so the root's own layout attributes are dropped, and the root stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActOriginVLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the parent only supplies LayoutParams here and
    // attaching happens separately below. Passing true would make inflate return the parent
    // instead of the layout root, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.act_origin_v_layout, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws NullPointerException
    // after the layout has already been inflated.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the top ConstraintLayout of this layout; the lookups search its descendants
   * by ID, and rootView itself becomes getRoot().
   */
  @NonNull
  public static ActOriginVLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to report its ID.
    int id;
    // Every failed lookup jumps past the constructor call, with id still holding the ID that
    // failed. Control cannot leave the block normally, because it ends in a return.
    missingId: {
      id = R.id.backClick;
      // findChildViewById is generic, so its result is cast to ImageView at this assignment; a
      // view of another class under this ID throws ClassCastException rather than taking the null
      // branch.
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

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all twenty-eight lookups returned non-null. The arguments must follow
      // the constructor's parameter order. Many neighbouring parameters share a type (ImageView,
      // LinearLayout, TextView), so a swapped pair would still compile but wire fields to the
      // wrong views.
      return new ActOriginVLayoutBinding((ConstraintLayout) rootView, backClick, btnExposureBack,
          btnFlash, btnGallery, btnShutter, btnSwitchCamera, btnTopMore, exposureBar,
          exposureControlRow, exposureSeekBar, functionLayout, ivLightIcon, lightClick,
          modeActionRow, previewArea, previewContainer, previewView, savingOverlay, savingProgress,
          setClick, shutterRow, takePictureView, thumbPreview, tvCountdown, tvFocalLength,
          tvLightValue, tvTemp, tvTitle);
    }
    // Only reachable through a break, so id names the first missing view in lookup order. For
    // example, if both btnFlash and tvTitle were absent, backClick and btnExposureBack pass,
    // btnFlash breaks out, and tvTitle is never checked. getResourceName then yields the
    // package:id/btnFlash form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing required view surfaces here as a NullPointerException naming its resource, not as
    // a null field, which is what keeps every @NonNull field non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
