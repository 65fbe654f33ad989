/*
 * Holds typed references to the views of the album bucket item layout, so callers skip repeated id
 * lookups. A holder comes either from inflate, which inflates R.layout.item_album_bucket and hands
 * the result to bind, or from bind on an already inflated view. bind resolves the five child views
 * in a fixed order. It fails fast with the resource name of the first one it cannot find, and only
 * the private constructor builds a holder, so every field of a returned holder is set.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class ItemAlbumBucketBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bucketArrow;

  @NonNull
  public final TextView bucketCount;

  @NonNull
  public final ImageView bucketCover;

  @NonNull
  public final TextView bucketName;

  @NonNull
  public final CardView cardView;

  private ItemAlbumBucketBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bucketArrow, @NonNull TextView bucketCount,
      @NonNull ImageView bucketCover, @NonNull TextView bucketName, @NonNull CardView cardView) {
    this.rootView = rootView;
    this.bucketArrow = bucketArrow;
    this.bucketCount = bucketCount;
    this.bucketCover = bucketCover;
    this.bucketName = bucketName;
    this.cardView = cardView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlbumBucketBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlbumBucketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attaching is
    // always left to the explicit addView below, and with attachToParent true the parent must be
    // non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_album_bucket, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlbumBucketBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.bucketArrow;
      ImageView bucketArrow = ViewBindings.findChildViewById(rootView, id);
      if (bucketArrow == null) {
        break missingId;
      }

      id = R.id.bucketCount;
      TextView bucketCount = ViewBindings.findChildViewById(rootView, id);
      if (bucketCount == null) {
        break missingId;
      }

      id = R.id.bucketCover;
      ImageView bucketCover = ViewBindings.findChildViewById(rootView, id);
      if (bucketCover == null) {
        break missingId;
      }

      id = R.id.bucketName;
      TextView bucketName = ViewBindings.findChildViewById(rootView, id);
      if (bucketName == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded. The lookups stop at the first missing id, so
      // a layout lacking both bucketCount and bucketName reports only bucketCount.
      return new ItemAlbumBucketBinding((ConstraintLayout) rootView, bucketArrow, bucketCount,
          bucketCover, bucketName, cardView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
