/*
 * Gives code typed, non-null references to fourteen child views of the act_polaroid_layout
 * resource, plus its ConstraintLayout root. Callers either inflate the layout through one of the
 * two inflate methods or pass an existing view tree to bind. Both paths end in bind, which looks
 * up every required ID in a fixed order and only then calls the private constructor. The resulting
 * object is immutable because each field is assigned once. A missing ID makes bind throw instead
 * of returning a partly filled object.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.melretra.ccd.R;

public final class ActPolaroidLayoutBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which the ViewBinding interface requires with
   * this narrower return type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backClick;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final ImageView btnAddPhoto;

  @NonNull
  public final TextView btnClearAll;

  @NonNull
  public final TextView btnGenerate;

  @NonNull
  public final LinearLayout defaultLayout;

  @NonNull
  public final LottieAnimationView lottieAnimationView;

  @NonNull
  public final ConstraintLayout panelLayout;

  @NonNull
  public final RecyclerView selectedRecyclerView;

  @NonNull
  public final ImageView thumbPreview;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final VideoView videoView;

  /**
   * Private so that instances come only from bind, after every reference has already been checked
   * for null.
   */
  private ActPolaroidLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backClick,
      @NonNull ConstraintLayout bottomBar, @NonNull ImageView btnAddPhoto,
      @NonNull TextView btnClearAll, @NonNull TextView btnGenerate,
      @NonNull LinearLayout defaultLayout, @NonNull LottieAnimationView lottieAnimationView,
      @NonNull ConstraintLayout panelLayout, @NonNull RecyclerView selectedRecyclerView,
      @NonNull ImageView thumbPreview, @NonNull TextView tvCount, @NonNull TextView tvHint,
      @NonNull TextView tvTitle, @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.backClick = backClick;
    this.bottomBar = bottomBar;
    this.btnAddPhoto = btnAddPhoto;
    this.btnClearAll = btnClearAll;
    this.btnGenerate = btnGenerate;
    this.defaultLayout = defaultLayout;
    this.lottieAnimationView = lottieAnimationView;
    this.panelLayout = panelLayout;
    this.selectedRecyclerView = selectedRecyclerView;
    this.thumbPreview = thumbPreview;
    this.tvCount = tvCount;
    this.tvHint = tvHint;
    this.tvTitle = tvTitle;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attachment; with a null parent the
   * inflater builds no layout params for the root, so the caller supplies them when adding the
   * view.
   */
  @NonNull
  public static ActPolaroidLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActPolaroidLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the return value is the layout's
    // own root and not the parent; the parent only shapes the root's layout params, and a true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.act_polaroid_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActPolaroidLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so breaking out of this labeled block leaves
    // id naming the first view that could not be found, and no later ID is searched; for example,
    // if backClick is found but bottomBar is not, id holds R.id.bottomBar when control reaches the
    // throw below.
    missingId: {
      id = R.id.backClick;
      // ViewBindings.findChildViewById searches the descendants of rootView and returns null when
      // none carries the ID.
      ImageView backClick = ViewBindings.findChildViewById(rootView, id);
      if (backClick == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      ConstraintLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btnAddPhoto;
      ImageView btnAddPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPhoto == null) {
        break missingId;
      }

      id = R.id.btnClearAll;
      TextView btnClearAll = ViewBindings.findChildViewById(rootView, id);
      if (btnClearAll == null) {
        break missingId;
      }

      id = R.id.btnGenerate;
      TextView btnGenerate = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerate == null) {
        break missingId;
      }

      id = R.id.defaultLayout;
      LinearLayout defaultLayout = ViewBindings.findChildViewById(rootView, id);
      if (defaultLayout == null) {
        break missingId;
      }

      id = R.id.lottieAnimationView;
      LottieAnimationView lottieAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimationView == null) {
        break missingId;
      }

      id = R.id.panelLayout;
      ConstraintLayout panelLayout = ViewBindings.findChildViewById(rootView, id);
      if (panelLayout == null) {
        break missingId;
      }

      id = R.id.selectedRecyclerView;
      RecyclerView selectedRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (selectedRecyclerView == null) {
        break missingId;
      }

      id = R.id.thumbPreview;
      ImageView thumbPreview = ViewBindings.findChildViewById(rootView, id);
      if (thumbPreview == null) {
        break missingId;
      }

      id = R.id.tvCount;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.videoView;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The cast requires the bound view itself to be a ConstraintLayout; any other root type
      // fails here with ClassCastException, even though every lookup succeeded.
      return new ActPolaroidLayoutBinding((ConstraintLayout) rootView, backClick, bottomBar,
          btnAddPhoto, btnClearAll, btnGenerate, defaultLayout, lottieAnimationView, panelLayout,
          selectedRecyclerView, thumbPreview, tvCount, tvHint, tvTitle, videoView);
    }
    // Turns the numeric ID into its resource name, so the exception message names the missing view
    // instead of giving a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
