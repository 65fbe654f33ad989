/*
 * Gives typed access to the widgets of the act_main_layout view tree. Each required child is held
 * in a final field, so callers never repeat ID lookups. Both inflate overloads build the tree from
 * R.layout.act_main_layout and pass it to bind. bind is the one place that finds every child by
 * R.id, in a fixed order, and creates the instance through the private constructor. bind fails
 * fast: the first child it cannot find ends the search, and a NullPointerException names that ID's
 * resource name. The root must be a ConstraintLayout, because bind casts it without a check and
 * getRoot returns that same object.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.melretra.ccd.R;
import com.melretra.ccd.view.GlCameraView;
import com.melretra.ccd.view.LevelOverlayView;

/**
 * Every field points into the same hierarchy that getRoot returns. Instances come only from bind,
 * so each field is set once and none is null once construction finishes.
 */
public final class ActMainLayoutBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, kept private and exposed through getRoot. The public field root
   * below refers to the same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout baoguangLayout;

  @NonNull
  public final TextView biliClick;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final ConstraintLayout cameraLayout;

  @NonNull
  public final CardView dcimClick;

  @NonNull
  public final ImageView dcimImage;

  @NonNull
  public final SeekBar exposureSeekBar;

  @NonNull
  public final ImageView filterClearClick;

  @NonNull
  public final ImageView filterClick;

  @NonNull
  public final ImageView filterHideClick;

  @NonNull
  public final ConstraintLayout filterLayout;

  @NonNull
  public final CheckBox flashSwitch;

  @NonNull
  public final ImageView flipButton;

  /**
   * Typed as the app's GlCameraView class, so bind's lookup for this ID also demands that exact
   * type, not just a view with the ID.
   */
  @NonNull
  public final GlCameraView glCameraView;

  @NonNull
  public final LevelOverlayView levelOverlayView;

  @NonNull
  public final ImageView lightClick;

  @NonNull
  public final ConstraintLayout locationLayout;

  @NonNull
  public final ImageView markClearClick;

  @NonNull
  public final ImageView markClick;

  @NonNull
  public final ImageView markHideClick;

  @NonNull
  public final RecyclerView markRecyclerView;

  @NonNull
  public final ImageView mineClick;

  @NonNull
  public final TextView permissionClick;

  @NonNull
  public final LinearLayout permissionLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView remoteLayout;

  /**
   * Unlike the other public fields, this is not found by ID: bind fills it with the root view
   * itself, so root and getRoot() return the same instance.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ImageView suofangClick;

  @NonNull
  public final TextView takePiTrueLayout;

  @NonNull
  public final ImageView takePicTureClick;

  @NonNull
  public final ViewPager2 viewPager2;

  @NonNull
  public final LinearLayout zoomLayout;

  @NonNull
  public final SeekBar zoomSeekBar;

  /**
   * Private, so the only way in is bind, which has already checked each argument is non-null. The
   * constructor just stores the references and checks nothing itself.
   */
  private ActMainLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout baoguangLayout, @NonNull TextView biliClick,
      @NonNull ConstraintLayout bottomLayout, @NonNull ConstraintLayout cameraLayout,
      @NonNull CardView dcimClick, @NonNull ImageView dcimImage,
      @NonNull SeekBar exposureSeekBar, @NonNull ImageView filterClearClick,
      @NonNull ImageView filterClick, @NonNull ImageView filterHideClick,
      @NonNull ConstraintLayout filterLayout, @NonNull CheckBox flashSwitch,
      @NonNull ImageView flipButton, @NonNull GlCameraView glCameraView,
      @NonNull LevelOverlayView levelOverlayView, @NonNull ImageView lightClick,
      @NonNull ConstraintLayout locationLayout, @NonNull ImageView markClearClick,
      @NonNull ImageView markClick, @NonNull ImageView markHideClick,
      @NonNull RecyclerView markRecyclerView, @NonNull ImageView mineClick,
      @NonNull TextView permissionClick, @NonNull LinearLayout permissionLayout,
      @NonNull RecyclerView recyclerView, @NonNull TextView remoteLayout,
      @NonNull ConstraintLayout root, @NonNull ImageView suofangClick,
      @NonNull TextView takePiTrueLayout, @NonNull ImageView takePicTureClick,
      @NonNull ViewPager2 viewPager2, @NonNull LinearLayout zoomLayout,
      @NonNull SeekBar zoomSeekBar) {
    this.rootView = rootView;
    this.baoguangLayout = baoguangLayout;
    this.biliClick = biliClick;
    this.bottomLayout = bottomLayout;
    this.cameraLayout = cameraLayout;
    this.dcimClick = dcimClick;
    this.dcimImage = dcimImage;
    this.exposureSeekBar = exposureSeekBar;
    this.filterClearClick = filterClearClick;
    this.filterClick = filterClick;
    this.filterHideClick = filterHideClick;
    this.filterLayout = filterLayout;
    this.flashSwitch = flashSwitch;
    this.flipButton = flipButton;
    this.glCameraView = glCameraView;
    this.levelOverlayView = levelOverlayView;
    this.lightClick = lightClick;
    this.locationLayout = locationLayout;
    this.markClearClick = markClearClick;
    this.markClick = markClick;
    this.markHideClick = markHideClick;
    this.markRecyclerView = markRecyclerView;
    this.mineClick = mineClick;
    this.permissionClick = permissionClick;
    this.permissionLayout = permissionLayout;
    this.recyclerView = recyclerView;
    this.remoteLayout = remoteLayout;
    this.root = root;
    this.suofangClick = suofangClick;
    this.takePiTrueLayout = takePiTrueLayout;
    this.takePicTureClick = takePicTureClick;
    this.viewPager2 = viewPager2;
    this.zoomLayout = zoomLayout;
    this.zoomSeekBar = zoomSeekBar;
  }

  /**
   * Satisfies ViewBinding by returning the view bind received, already typed as ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach the result. The layout root's parent-dependent
   * layout params therefore have no container to be resolved against, and the caller must place
   * the returned root itself.
   */
  @NonNull
  public static ActMainLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent to LayoutInflater so the root gets layout params suited to that container. It
   * always passes false for attachment, because with true LayoutInflater returns parent instead of
   * the layout root, and bind needs the root.
   */
  @NonNull
  public static ActMainLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.act_main_layout, parent, false);
    // attachToParent true needs a non-null parent; with null, this call throws
    // NullPointerException before any lookup runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // When attachToParent is true the root is already a child of parent here, so a missing-view
    // exception from bind happens after the view has been added.
    return bind(root);
  }

  /**
   * Each lookup uses ViewBindings.findChildViewById, which searches the views beneath rootView for
   * the ID. The result is assigned straight to a variable of the expected widget class, so a view
   * with the right ID but another class fails with ClassCastException at that assignment.
   */
  @NonNull
  public static ActMainLayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its ID.
    int id;
    // The return statement sits inside this labeled block, so it is reached only by passing every
    // null check. Any break skips it and falls to the resource-name lookup and throw after the
    // block.
    missingId: {
      // id is set before each lookup, so it still holds the failing ID when a break jumps out.
      // Lookups run in this order: if both biliClick and zoomSeekBar were absent, the error would
      // name biliClick, since it is checked first.
      id = R.id.baoguangLayout;
      LinearLayout baoguangLayout = ViewBindings.findChildViewById(rootView, id);
      if (baoguangLayout == null) {
        break missingId;
      }

      id = R.id.biliClick;
      TextView biliClick = ViewBindings.findChildViewById(rootView, id);
      if (biliClick == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.cameraLayout;
      ConstraintLayout cameraLayout = ViewBindings.findChildViewById(rootView, id);
      if (cameraLayout == null) {
        break missingId;
      }

      id = R.id.dcimClick;
      CardView dcimClick = ViewBindings.findChildViewById(rootView, id);
      if (dcimClick == null) {
        break missingId;
      }

      id = R.id.dcimImage;
      ImageView dcimImage = ViewBindings.findChildViewById(rootView, id);
      if (dcimImage == null) {
        break missingId;
      }

      id = R.id.exposureSeekBar;
      SeekBar exposureSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (exposureSeekBar == null) {
        break missingId;
      }

      id = R.id.filterClearClick;
      ImageView filterClearClick = ViewBindings.findChildViewById(rootView, id);
      if (filterClearClick == null) {
        break missingId;
      }

      id = R.id.filterClick;
      ImageView filterClick = ViewBindings.findChildViewById(rootView, id);
      if (filterClick == null) {
        break missingId;
      }

      id = R.id.filterHideClick;
      ImageView filterHideClick = ViewBindings.findChildViewById(rootView, id);
      if (filterHideClick == null) {
        break missingId;
      }

      id = R.id.filterLayout;
      ConstraintLayout filterLayout = ViewBindings.findChildViewById(rootView, id);
      if (filterLayout == null) {
        break missingId;
      }

      id = R.id.flashSwitch;
      CheckBox flashSwitch = ViewBindings.findChildViewById(rootView, id);
      if (flashSwitch == null) {
        break missingId;
      }

      id = R.id.flipButton;
      ImageView flipButton = ViewBindings.findChildViewById(rootView, id);
      if (flipButton == null) {
        break missingId;
      }

      id = R.id.glCameraView;
      // A view with this ID that is not a GlCameraView raises ClassCastException here, not the
      // missing-view NullPointerException.
      GlCameraView glCameraView = ViewBindings.findChildViewById(rootView, id);
      if (glCameraView == null) {
        break missingId;
      }

      id = R.id.levelOverlayView;
      LevelOverlayView levelOverlayView = ViewBindings.findChildViewById(rootView, id);
      if (levelOverlayView == null) {
        break missingId;
      }

      id = R.id.lightClick;
      ImageView lightClick = ViewBindings.findChildViewById(rootView, id);
      if (lightClick == null) {
        break missingId;
      }

      id = R.id.locationLayout;
      ConstraintLayout locationLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationLayout == null) {
        break missingId;
      }

      id = R.id.markClearClick;
      ImageView markClearClick = ViewBindings.findChildViewById(rootView, id);
      if (markClearClick == null) {
        break missingId;
      }

      id = R.id.markClick;
      ImageView markClick = ViewBindings.findChildViewById(rootView, id);
      if (markClick == null) {
        break missingId;
      }

      id = R.id.markHideClick;
      ImageView markHideClick = ViewBindings.findChildViewById(rootView, id);
      if (markHideClick == null) {
        break missingId;
      }

      id = R.id.markRecyclerView;
      RecyclerView markRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (markRecyclerView == null) {
        break missingId;
      }

      id = R.id.mineClick;
      ImageView mineClick = ViewBindings.findChildViewById(rootView, id);
      if (mineClick == null) {
        break missingId;
      }

      id = R.id.permissionClick;
      TextView permissionClick = ViewBindings.findChildViewById(rootView, id);
      if (permissionClick == null) {
        break missingId;
      }

      id = R.id.permissionLayout;
      LinearLayout permissionLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.remoteLayout;
      TextView remoteLayout = ViewBindings.findChildViewById(rootView, id);
      if (remoteLayout == null) {
        break missingId;
      }

      // root is not searched for: it is rootView itself, cast without a check. A root of any other
      // class throws ClassCastException at this point, after every earlier lookup has already
      // succeeded.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.suofangClick;
      ImageView suofangClick = ViewBindings.findChildViewById(rootView, id);
      if (suofangClick == null) {
        break missingId;
      }

      id = R.id.takePiTrueLayout;
      TextView takePiTrueLayout = ViewBindings.findChildViewById(rootView, id);
      if (takePiTrueLayout == null) {
        break missingId;
      }

      id = R.id.takePicTureClick;
      ImageView takePicTureClick = ViewBindings.findChildViewById(rootView, id);
      if (takePicTureClick == null) {
        break missingId;
      }

      id = R.id.viewPager2;
      ViewPager2 viewPager2 = ViewBindings.findChildViewById(rootView, id);
      if (viewPager2 == null) {
        break missingId;
      }

      id = R.id.zoomLayout;
      LinearLayout zoomLayout = ViewBindings.findChildViewById(rootView, id);
      if (zoomLayout == null) {
        break missingId;
      }

      id = R.id.zoomSeekBar;
      SeekBar zoomSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (zoomSeekBar == null) {
        break missingId;
      }

      // rootView is cast again for the first argument, so rootView and root in the new instance
      // are the same object.
      return new ActMainLayoutBinding((ConstraintLayout) rootView, baoguangLayout, biliClick,
          bottomLayout, cameraLayout, dcimClick, dcimImage, exposureSeekBar, filterClearClick,
          filterClick, filterHideClick, filterLayout, flashSwitch, flipButton, glCameraView,
          levelOverlayView, lightClick, locationLayout, markClearClick, markClick, markHideClick,
          markRecyclerView, mineClick, permissionClick, permissionLayout, recyclerView, remoteLayout,
          root, suofangClick, takePiTrueLayout, takePicTureClick, viewPager2, zoomLayout,
          zoomSeekBar);
    }
    // After a break, id names the lookup that failed. getResourceName turns it into a full
    // package:type/entry name for the message, and it throws Resources.NotFoundException instead
    // if the ID is not known to rootView's resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here keeps the @NonNull return promise, so a layout lacking a required child fails
    // at bind time rather than when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
