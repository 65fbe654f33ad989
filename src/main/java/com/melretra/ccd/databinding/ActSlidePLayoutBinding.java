/*
 * Wraps the act_slide_p_layout view tree so callers reach its fourteen named child views as typed
 * fields instead of repeating id lookups. Both inflate overloads build the tree and pass it to
 * bind. bind looks up each child by id in a fixed order and either constructs the binding or
 * throws, naming the first id it could not find. Instances come only from bind, through the
 * private constructor, so every field is set once and is non-null. getRoot returns the top-level
 * ConstraintLayout.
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

public final class ActSlidePLayoutBinding implements ViewBinding {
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
   * Private, so bind is the only path in, and bind calls it only after every lookup has returned a
   * non-null view.
   */
  private ActSlidePLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backClick,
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

  @NonNull
  public static ActSlidePLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout attributes are not resolved against any
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActSlidePLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and then attaches with addView, so the parent
    // still supplies layout params. Passing attachToParent true needs a non-null parent, because
    // parent.addView is called directly.
    View root = inflater.inflate(R.layout.act_slide_p_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws after the root has already been added
    // to the parent.
    return bind(root);
  }

  @NonNull
  public static ActSlidePLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in the order below. If both btnClearAll and tvHint were absent, id would hold
    // R.id.btnClearAll at the break, and tvHint would never be looked up.
    missingId: {
      id = R.id.backClick;
      // findChildViewById searches below rootView and returns the view already typed to the
      // variable it is assigned to.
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

      // Reached only when all fourteen lookups succeeded. The cast requires the layout's root
      // element to be a ConstraintLayout, which getRoot's return type also relies on.
      return new ActSlidePLayoutBinding((ConstraintLayout) rootView, backClick, bottomBar,
          btnAddPhoto, btnClearAll, btnGenerate, defaultLayout, lottieAnimationView, panelLayout,
          selectedRecyclerView, thumbPreview, tvCount, tvHint, tvTitle, videoView);
    }
    // Turns the numeric id into its resource name, in the form package:id/entry (for example
    // com.melretra.ccd:id/tvHint), so the message names the view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as an exception instead of yielding a partial binding, so callers
    // never see a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
