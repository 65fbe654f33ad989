/*
 * Turns the act_collage_layout layout into an object with typed, final references to its views.
 * Both inflate overloads inflate the layout and pass its root to bind. bind checks each id in a
 * fixed order and calls the private constructor only when all are present; otherwise it throws a
 * NullPointerException naming the first missing id. Holders of an instance can therefore use every
 * field without null checks, and getRoot returns the bound root.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class ActCollageLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backClick;

  /**
   * R.id.bottomBar is bound as a ConstraintLayout here but as a LinearLayout in
   * ActCollageComposeLayoutBinding. Each binding checks only its own layout, so both are valid as
   * long as each layout's element matches its binding's type.
   */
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
  public final FrameLayout iconContainer;

  @NonNull
  public final ConstraintLayout panelLayout;

  /**
   * Bound only as a RecyclerView. No adapter or layout manager is set here, so whoever uses this
   * field must configure it before items appear.
   */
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

  /**
   * Private, so instances come only from bind once every lookup has succeeded. Keep the argument
   * order in step with the call in bind: parameters of the same type could be swapped without a
   * compile error.
   */
  private ActCollageLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backClick, @NonNull ConstraintLayout bottomBar,
      @NonNull ImageView btnAddPhoto, @NonNull TextView btnClearAll,
      @NonNull TextView btnGenerate, @NonNull LinearLayout defaultLayout,
      @NonNull FrameLayout iconContainer, @NonNull ConstraintLayout panelLayout,
      @NonNull RecyclerView selectedRecyclerView, @NonNull ImageView thumbPreview,
      @NonNull TextView tvCount, @NonNull TextView tvHint, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.backClick = backClick;
    this.bottomBar = bottomBar;
    this.btnAddPhoto = btnAddPhoto;
    this.btnClearAll = btnClearAll;
    this.btnGenerate = btnGenerate;
    this.defaultLayout = defaultLayout;
    this.iconContainer = iconContainer;
    this.panelLayout = panelLayout;
    this.selectedRecyclerView = selectedRecyclerView;
    this.thumbPreview = thumbPreview;
    this.tvCount = tvCount;
    this.tvHint = tvHint;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActCollageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given container layout parameters, so the
    // caller places getRoot into a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActCollageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns this layout's root rather than parent,
    // which bind needs. Attachment is done by the addView call below, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.act_collage_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a failed lookup leaves the tree already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActCollageLayoutBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first view that is missing.
    int id;
    // If the block ends normally by falling out of it, the code below reads id, which then holds
    // the first id not found.
    missingId: {
      // Checks run from backClick to tvTitle. If both tvCount and tvHint were absent, only tvCount
      // would be reported.
      id = R.id.backClick;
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

      id = R.id.iconContainer;
      FrameLayout iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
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

      // The ConstraintLayout cast on the root comes after all lookups, so a missing id is reported
      // before a wrong root type would throw a ClassCastException.
      return new ActCollageLayoutBinding((ConstraintLayout) rootView, backClick, bottomBar,
          btnAddPhoto, btnClearAll, btnGenerate, defaultLayout, iconContainer, panelLayout,
          selectedRecyclerView, thumbPreview, tvCount, tvHint, tvTitle);
    }
    // getResourceName returns the package:type/entry form, for example a name ending in
    // :id/tvHint, and throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
