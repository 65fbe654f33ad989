/*
 * Wraps the act_transfer_layout view tree, whose five named children include a ScrollView and a
 * LinearLayout as well as image and text views. inflate creates the tree and delegates to bind.
 * bind checks every child in declaration order and either builds the binding through the private
 * constructor or throws, naming the first absent id. getRoot hands back the ConstraintLayout root
 * that contains them all.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class ActTransferLayoutBinding implements ViewBinding {
  /**
   * Root of the whole tree; bind casts the view it is given to this type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backGroundImage;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final ScrollView contentScrollView;

  @NonNull
  public final LinearLayout proClick;

  @NonNull
  public final TextView topTitleTv;

  private ActTransferLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backGroundImage, @NonNull ImageView closeBtn,
      @NonNull ScrollView contentScrollView, @NonNull LinearLayout proClick,
      @NonNull TextView topTitleTv) {
    this.rootView = rootView;
    this.backGroundImage = backGroundImage;
    this.closeBtn = closeBtn;
    this.contentScrollView = contentScrollView;
    this.proClick = proClick;
    this.topTitleTv = topTitleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActTransferLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActTransferLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the parent's layout params apply while deferring
    // the add, and the explicit addView then needs parent to be non-null.
    View root = inflater.inflate(R.layout.act_transfer_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActTransferLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If contentScrollView is absent, backGroundImage and closeBtn have already been found, id is
    // R.id.contentScrollView at the break, and proClick and topTitleTv are never looked up.
    missingId: {
      id = R.id.backGroundImage;
      ImageView backGroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backGroundImage == null) {
        break missingId;
      }

      id = R.id.closeBtn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.contentScrollView;
      ScrollView contentScrollView = ViewBindings.findChildViewById(rootView, id);
      if (contentScrollView == null) {
        break missingId;
      }

      id = R.id.proClick;
      LinearLayout proClick = ViewBindings.findChildViewById(rootView, id);
      if (proClick == null) {
        break missingId;
      }

      id = R.id.topTitleTv;
      TextView topTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (topTitleTv == null) {
        break missingId;
      }

      return new ActTransferLayoutBinding((ConstraintLayout) rootView, backGroundImage, closeBtn,
          contentScrollView, proClick, topTitleTv);
    }
    // Converts the id captured at the break into a readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
