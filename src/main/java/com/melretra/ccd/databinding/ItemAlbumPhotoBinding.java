/*
 * Binds the photo cell layout, R.layout.item_album_photo, to typed fields: a FrameLayout root and
 * three children. inflate creates the views and delegates to bind. bind looks the children up in
 * declaration order and throws a NullPointerException naming the first absent id, so an instance
 * exists only when all three were found.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class ItemAlbumPhotoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout checkLayout;

  @NonNull
  public final ImageView photoImage;

  /**
   * Declared as plain View, so bind accepts any view type under R.id.selectedMask; callers needing
   * a subtype must cast.
   */
  @NonNull
  public final View selectedMask;

  private ItemAlbumPhotoBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout checkLayout, @NonNull ImageView photoImage,
      @NonNull View selectedMask) {
    this.rootView = rootView;
    this.checkLayout = checkLayout;
    this.photoImage = photoImage;
    this.selectedMask = selectedMask;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlbumPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlbumPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding manually keeps the returned root equal to the
    // inflated layout itself rather than the parent. When attachToParent is true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.item_album_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlbumPhotoBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.checkLayout;
      FrameLayout checkLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkLayout == null) {
        break missingId;
      }

      id = R.id.photoImage;
      ImageView photoImage = ViewBindings.findChildViewById(rootView, id);
      if (photoImage == null) {
        break missingId;
      }

      id = R.id.selectedMask;
      View selectedMask = ViewBindings.findChildViewById(rootView, id);
      if (selectedMask == null) {
        break missingId;
      }

      return new ItemAlbumPhotoBinding((FrameLayout) rootView, checkLayout, photoImage,
          selectedMask);
    }
    // getResourceName maps the recorded id to its full resource name, so the message identifies
    // the exact missing view, for example one ending in id/photoImage when photoImage was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
