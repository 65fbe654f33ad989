/*
 * Wraps the textview layout in an object whose final fields hold a content text, two images, a
 * location text, a plain view and the root. inflate builds the layout, attaches it if asked, and
 * passes the root to bind. bind resolves five child ids in order, with the root cast for
 * fatherLayout placed after the first lookup. It builds the holder only when every lookup
 * succeeds; otherwise it throws and names the first absent id.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class TextviewBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ConstraintLayout; bind stores the same object in fatherLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final ConstraintLayout fatherLayout;

  @NonNull
  public final ImageView fuHaoImage1;

  @NonNull
  public final ImageView fuHaoImage2;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final View view;

  private TextviewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView contentText,
      @NonNull ConstraintLayout fatherLayout, @NonNull ImageView fuHaoImage1,
      @NonNull ImageView fuHaoImage2, @NonNull TextView locationText, @NonNull View view) {
    this.rootView = rootView;
    this.contentText = contentText;
    this.fatherLayout = fatherLayout;
    this.fuHaoImage1 = fuHaoImage1;
    this.fuHaoImage2 = fuHaoImage2;
    this.locationText = locationText;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the caller must attach the detached root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the layout root rather than the parent, which bind
    // needs.
    View root = inflater.inflate(R.layout.textview, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextviewBinding bind(@NonNull View rootView) {
    // Every child is required; the first missing id is reported after the block.
    int id;
    missingId: {
      id = R.id.contentText;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      // The cast runs after the contentText check. If contentText is missing, that id is reported
      // even when the root is not a ConstraintLayout.
      ConstraintLayout fatherLayout = (ConstraintLayout) rootView;

      id = R.id.fuHaoImage1;
      ImageView fuHaoImage1 = ViewBindings.findChildViewById(rootView, id);
      if (fuHaoImage1 == null) {
        break missingId;
      }

      id = R.id.fuHaoImage2;
      ImageView fuHaoImage2 = ViewBindings.findChildViewById(rootView, id);
      if (fuHaoImage2 == null) {
        break missingId;
      }

      id = R.id.locationText;
      TextView locationText = ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      id = R.id.view;
      // Declared as plain View, so any view class under this id is accepted.
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      return new TextviewBinding((ConstraintLayout) rootView, contentText, fatherLayout,
          fuHaoImage1, fuHaoImage2, locationText, view);
    }
    // id holds the failed lookup. For example, if fuHaoImage2 is absent, the message ends in
    // :id/fuHaoImage2, and locationText and view are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
