/*
 * Builds a typed holder of views for a camera-screen layout, either by inflating the layout
 * resource or by binding an already inflated root. Both inflate overloads end in bind. bind looks
 * up every child view by resource id in a fixed order and stops at the first one that is absent.
 * It then resolves that id to its resource name and throws, so a returned binding always holds
 * every view it declares. The holder keeps no state beyond these final references and never
 * changes them after construction.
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

/**
 * Every instance comes from bind through the private constructor, so each public view field is
 * non-null for the life of the binding. Callers can read the fields without null checks, but they
 * must drop the binding when the view hierarchy is discarded.
 */
public final class ActS67LayoutBinding implements ViewBinding {
  /**
   * Root of the inflated hierarchy, exposed through getRoot. Every other field is a view found
   * among its children by id.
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
   * Shares its type with zoomFrame but is bound from its own id, so the two fields refer to
   * separate views.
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

  @NonNull
  public final ConstraintLayout previewContainer;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final View retroOverlay;

  @NonNull
  public final FrameLayout savingOverlay;

  @NonNull
  public final ProgressBar savingProgress;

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
   * Stores the arguments unchanged. Only bind calls this constructor, and only after each argument
   * has passed its null check.
   */
  private ActS67LayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backClick,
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
      @NonNull LinearLayout shutterRow, @NonNull View takePictureView,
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

  /**
   * Returns the stored root as its concrete ConstraintLayout type rather than the plain View the
   * ViewBinding interface declares.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root's layout parameters are not resolved
   * against any container.
   */
  @NonNull
  public static ActS67LayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent set to true requires a non-null parent, because parent is used directly in
   * addView.
   */
  @NonNull
  public static ActS67LayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attachment false lets the inflater create layout parameters
    // suited to the parent type. It also makes inflate return the layout root itself, not the
    // parent, which bind needs as its argument.
    View root = inflater.inflate(R.layout.act_s_67_layout, parent, false);
    // Attachment happens here through addView rather than through the inflater, so the same root
    // view object flows into bind in both cases.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing child makes bind throw, so inflate fails the same way for an incomplete layout.
    return bind(root);
  }

  /**
   * Works on any view whose children carry these ids, whether freshly inflated or already on
   * screen. It throws NullPointerException for the first absent id, and it throws
   * ClassCastException if a found view, or the root, has another type than its field.
   */
  @NonNull
  public static ActS67LayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Falling out of this labelled block is the only way to reach the throw below. A full set of
    // views returns from inside it.
    missingId: {
      // id is written before each lookup, so at a break it still holds the id that failed. For
      // example, if backClick is found but btnExposureBack is absent, the break leaves id equal to
      // R.id.btnExposureBack, and none of the later lookups run.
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

      // The generic lookup is typed by the receiving variable. A view with this id that is not a
      // FrameLayout therefore fails with ClassCastException at assignment before the null check.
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
      ConstraintLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.retroOverlay;
      View retroOverlay = ViewBindings.findChildViewById(rootView, id);
      if (retroOverlay == null) {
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

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Last of the fixed lookup sequence. Only the first absent id in this order is reported,
      // even when several are absent.
      id = R.id.zoomFrame;
      ZoomFrameView zoomFrame = ViewBindings.findChildViewById(rootView, id);
      if (zoomFrame == null) {
        break missingId;
      }

      // The root cast runs only after all children are found. A non-ConstraintLayout root
      // therefore raises ClassCastException here, not the missing-view error.
      return new ActS67LayoutBinding((ConstraintLayout) rootView, backClick, btnExposureBack,
          btnFlash, btnGallery, btnShutter, btnSwitchCamera, btnTimer, btnTimer10s, btnTimer3s,
          btnTimer5s, btnTimerOff, btnTopMore, dpClick, exposureBar, exposureControlRow,
          exposureSeekBar, functionLayout, gridOverlay, iconExposure, ivLightIcon, lightClick,
          modeActionRow, previewContainer, previewView, retroOverlay, savingOverlay, savingProgress,
          shutterRow, takePictureView, thumbPreview, timerOptionsRow, tvCountdown, tvFocalLength,
          tvLightValue, tvTemp, tvTitle, zoomFrame);
    }
    // Turns the numeric id into its full resource name so the message identifies the view by name
    // rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException carries the failure even though no null is dereferenced here. Callers
    // see one exception type for any absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
