/*
 * Binds the media grid cell layout, R.layout.item_dcim_photo, to a FrameLayout root and five child
 * views for the image, selection state and video details. Both inflate overloads end in bind,
 * which checks the children in declaration order and throws a NullPointerException naming the
 * first missing id. The private constructor is reached only when all five resolve. No method here
 * changes any view's state; the holder only stores references.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class ItemDcimPhotoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView photoImage;

  @NonNull
  public final ImageView selectedCheck;

  /**
   * Typed as plain View, so any view carrying R.id.selectedMask satisfies bind.
   */
  @NonNull
  public final View selectedMask;

  @NonNull
  public final TextView videoDurationText;

  @NonNull
  public final FrameLayout videoPlayBadge;

  private ItemDcimPhotoBinding(@NonNull FrameLayout rootView, @NonNull ImageView photoImage,
      @NonNull ImageView selectedCheck, @NonNull View selectedMask,
      @NonNull TextView videoDurationText, @NonNull FrameLayout videoPlayBadge) {
    this.rootView = rootView;
    this.photoImage = photoImage;
    this.selectedCheck = selectedCheck;
    this.selectedMask = selectedMask;
    this.videoDurationText = videoDurationText;
    this.videoPlayBadge = videoPlayBadge;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDcimPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root gets no container params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDcimPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_dcim_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDcimPhotoBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // Lookups run in a fixed order and later ids are not checked once one fails, so a layout
      // missing both photoImage and videoPlayBadge reports only photoImage.
      id = R.id.photoImage;
      ImageView photoImage = ViewBindings.findChildViewById(rootView, id);
      if (photoImage == null) {
        break missingId;
      }

      id = R.id.selectedCheck;
      ImageView selectedCheck = ViewBindings.findChildViewById(rootView, id);
      if (selectedCheck == null) {
        break missingId;
      }

      id = R.id.selectedMask;
      View selectedMask = ViewBindings.findChildViewById(rootView, id);
      if (selectedMask == null) {
        break missingId;
      }

      id = R.id.videoDurationText;
      TextView videoDurationText = ViewBindings.findChildViewById(rootView, id);
      if (videoDurationText == null) {
        break missingId;
      }

      id = R.id.videoPlayBadge;
      FrameLayout videoPlayBadge = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayBadge == null) {
        break missingId;
      }

      return new ItemDcimPhotoBinding((FrameLayout) rootView, photoImage, selectedCheck,
          selectedMask, videoDurationText, videoPlayBadge);
    }
    // id still holds the id of the failed lookup, because each break directly follows its own
    // assignment; getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
