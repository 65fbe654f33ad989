/*
 * Gives typed, ready-found references to the views of one camera screen layout, so callers do not
 * repeat id lookups. Control runs from inflate to bind to the private constructor. inflate builds
 * the tree from the layout resource and optionally attaches it, and bind finds each required child
 * by id. bind then either builds the binding or throws with the resource name of the first id it
 * could not find. All fields are final and set once, so a binding describes exactly the tree it
 * was bound to, and a newly inflated tree needs a new binding.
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
import com.melretra.ccd.view.VClassicNoiseOverlayView;
import com.melretra.ccd.view.ZoomFrameView;

public final class ActVFunSLayoutBinding implements ViewBinding {
  /**
   * Top of the bound tree; bind casts the passed root to ConstraintLayout, so the layout's root
   * element must be of that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below was found by its same-named id beneath the root, and bind's null
   * checks guarantee it is non-null once the binding exists.
   */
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
  public final LinearLayout exposureBar;

  @NonNull
  public final LinearLayout exposureControlRow;

  @NonNull
  public final SeekBar exposureSeekBar;

  @NonNull
  public final LinearLayout functionLayout;

  /**
   * Same view class as zoomFrame but bound from a different id, so the two are separate instances.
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
  public final VClassicNoiseOverlayView noiseOverlay;

  @NonNull
  public final ConstraintLayout previewContainer;

  @NonNull
  public final PreviewView previewView;

  /**
   * Declared as plain View, so any view class with this id satisfies the binding; callers get only
   * the View API without a cast.
   */
  @NonNull
  public final View retroOverlay;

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
   * Private, so bind is the only way to get an instance, and it calls this only after every lookup
   * succeeded, which is what makes every parameter safely non-null.
   */
  private ActVFunSLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backClick,
      @NonNull ImageView btnExposureBack, @NonNull ImageView btnFlash,
      @NonNull ImageView btnGallery, @NonNull FrameLayout btnShutter,
      @NonNull ImageView btnSwitchCamera, @NonNull TextView btnTimer10s,
      @NonNull TextView btnTimer3s, @NonNull TextView btnTimer5s, @NonNull ImageView btnTimerOff,
      @NonNull TextView btnTopMore, @NonNull LinearLayout exposureBar,
      @NonNull LinearLayout exposureControlRow, @NonNull SeekBar exposureSeekBar,
      @NonNull LinearLayout functionLayout, @NonNull ZoomFrameView gridOverlay,
      @NonNull ImageView iconExposure, @NonNull ImageView ivLightIcon,
      @NonNull LinearLayout lightClick, @NonNull LinearLayout modeActionRow,
      @NonNull VClassicNoiseOverlayView noiseOverlay,
      @NonNull ConstraintLayout previewContainer, @NonNull PreviewView previewView,
      @NonNull View retroOverlay, @NonNull FrameLayout savingOverlay,
      @NonNull ProgressBar savingProgress, @NonNull ImageView setClick,
      @NonNull LinearLayout shutterRow, @NonNull View takePictureView,
      @NonNull ImageView thumbPreview, @NonNull LinearLayout timerOptionsRow,
      @NonNull TextView tvCountdown, @NonNull TextView tvFocalLength,
      @NonNull TextView tvLightValue, @NonNull TextView tvTemp, @NonNull TextView tvTitle,
      @NonNull ZoomFrameView zoomFrame) {
    // Pure assignment in field order; adding a view to the layout means adding a field, a
    // parameter here, an assignment here and a lookup in bind, kept in the same order as the
    // constructor call.
    this.rootView = rootView;
    this.backClick = backClick;
    this.btnExposureBack = btnExposureBack;
    this.btnFlash = btnFlash;
    this.btnGallery = btnGallery;
    this.btnShutter = btnShutter;
    this.btnSwitchCamera = btnSwitchCamera;
    this.btnTimer10s = btnTimer10s;
    this.btnTimer3s = btnTimer3s;
    this.btnTimer5s = btnTimer5s;
    this.btnTimerOff = btnTimerOff;
    this.btnTopMore = btnTopMore;
    this.exposureBar = exposureBar;
    this.exposureControlRow = exposureControlRow;
    this.exposureSeekBar = exposureSeekBar;
    this.functionLayout = functionLayout;
    this.gridOverlay = gridOverlay;
    this.iconExposure = iconExposure;
    this.ivLightIcon = ivLightIcon;
    this.lightClick = lightClick;
    this.modeActionRow = modeActionRow;
    this.noiseOverlay = noiseOverlay;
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

  /**
   * Returns the same root instance on each call; this is the view a host attaches or returns as
   * its content.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout attributes are not resolved against any container, and
   * nothing is attached.
   */
  @NonNull
  public static ActVFunSLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActVFunSLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, because inflating with attach set returns the parent
    // instead of the layout's own root, and bind needs the layout root.
    View root = inflater.inflate(R.layout.act_v_fun_s_layout, parent, false);
    // Precondition: attachToParent true requires a non-null parent, since parent is dereferenced
    // here.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view is reported only once the root is already in
    // the parent.
    return bind(root);
  }

  /**
   * Usable on any view already inflated from this layout, not only through inflate; it checks each
   * required child in a fixed order and fails at the first absent one.
   */
  @NonNull
  public static ActVFunSLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with id holding the first view that is missing.
    int id;
    // The order of lookups decides only which id the exception names: if both btnFlash and tvTitle
    // were absent, the message would name btnFlash, because it is checked first.
    missingId: {
      // id is set before each lookup so that, on break, it already holds the id that failed.
      id = R.id.backClick;
      // findChildViewById searches the views beneath rootView for this id and returns null when
      // none matches, which is the case the break handles.
      ImageView backClick = ViewBindings.findChildViewById(rootView, id);
      if (backClick == null) {
        break missingId;
      }

      id = R.id.btnExposureBack;
      // If a view with this id exists but is not an ImageView, the assignment fails with
      // ClassCastException instead of reaching the missing-id path; the same holds for every typed
      // lookup here.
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
      // Typed as FrameLayout, so the shutter is a container rather than a single image view; the
      // layout must keep that class for this lookup to succeed.
      FrameLayout btnShutter = ViewBindings.findChildViewById(rootView, id);
      if (btnShutter == null) {
        break missingId;
      }

      id = R.id.btnSwitchCamera;
      ImageView btnSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchCamera == null) {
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
      // The seek bar's range and listeners are not set here; the binding only hands out the
      // instance.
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
      // A custom view class; its constructor and drawing run during inflation, before this lookup,
      // so a failure there surfaces from inflate rather than as a missing id.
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

      id = R.id.noiseOverlay;
      // Also a custom view class; a layout that swaps it for a plain View would make this
      // assignment fail with ClassCastException.
      VClassicNoiseOverlayView noiseOverlay = ViewBindings.findChildViewById(rootView, id);
      if (noiseOverlay == null) {
        break missingId;
      }

      id = R.id.previewContainer;
      // This nested ConstraintLayout is distinct from the root, which bind casts separately when
      // constructing.
      ConstraintLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.previewView;
      // CameraX preview surface; binding it does not start the camera, so the caller must still
      // attach a preview use case to it.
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
      // Plain View like retroOverlay, so only its id is required, not its class.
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

      id = R.id.zoomFrame;
      // Last lookup; reaching the return below means all the required ids were found.
      ZoomFrameView zoomFrame = ViewBindings.findChildViewById(rootView, id);
      if (zoomFrame == null) {
        break missingId;
      }

      // The root cast happens only after every child lookup succeeded, so a root of the wrong type
      // throws ClassCastException even when no child is missing.
      return new ActVFunSLayoutBinding((ConstraintLayout) rootView, backClick, btnExposureBack,
          btnFlash, btnGallery, btnShutter, btnSwitchCamera, btnTimer10s, btnTimer3s, btnTimer5s,
          btnTimerOff, btnTopMore, exposureBar, exposureControlRow, exposureSeekBar, functionLayout,
          gridOverlay, iconExposure, ivLightIcon, lightClick, modeActionRow, noiseOverlay,
          previewContainer, previewView, retroOverlay, savingOverlay, savingProgress, setClick,
          shutterRow, takePictureView, thumbPreview, timerOptionsRow, tvCountdown, tvFocalLength,
          tvLightValue, tvTemp, tvTitle, zoomFrame);
    }
    // Reached only through a break; getResourceName turns the numeric id into its readable
    // package, type and name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is thrown rather than returning null, so callers of bind or inflate
    // never receive a half-filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
