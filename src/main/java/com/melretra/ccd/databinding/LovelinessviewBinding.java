/*
 * Binds R.layout.lovelinessview to typed fields, including two RotateTextView children from this
 * app's view package alongside a TextView and an ImageView. inflate builds the tree and calls
 * bind. bind checks the four children in declaration order, reuses the root as fatherLayout, and
 * throws a NullPointerException naming the first missing child.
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
import com.melretra.ccd.view.RotateTextView;

public final class LovelinessviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as RotateTextView. The result of findChildViewById is cast to this type on assignment,
   * so a plain TextView under R.id.dateText throws ClassCastException in bind.
   */
  @NonNull
  public final RotateTextView dateText;

  /**
   * The root itself, not a separate child; bind assigns it from rootView.
   */
  @NonNull
  public final ConstraintLayout fatherLayout;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final ImageView lovelinessImage;

  @NonNull
  public final RotateTextView temperatureText;

  private LovelinessviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RotateTextView dateText, @NonNull ConstraintLayout fatherLayout,
      @NonNull TextView locationText, @NonNull ImageView lovelinessImage,
      @NonNull RotateTextView temperatureText) {
    this.rootView = rootView;
    this.dateText = dateText;
    this.fatherLayout = fatherLayout;
    this.locationText = locationText;
    this.lovelinessImage = lovelinessImage;
    this.temperatureText = temperatureText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LovelinessviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LovelinessviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lovelinessview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LovelinessviewBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.dateText;
      RotateTextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      // This step sets no id, so it cannot change which name the exception reports; any later
      // failing lookup overwrites id first.
      ConstraintLayout fatherLayout = (ConstraintLayout) rootView;

      id = R.id.locationText;
      TextView locationText = ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      id = R.id.lovelinessImage;
      ImageView lovelinessImage = ViewBindings.findChildViewById(rootView, id);
      if (lovelinessImage == null) {
        break missingId;
      }

      id = R.id.temperatureText;
      RotateTextView temperatureText = ViewBindings.findChildViewById(rootView, id);
      if (temperatureText == null) {
        break missingId;
      }

      return new LovelinessviewBinding((ConstraintLayout) rootView, dateText, fatherLayout,
          locationText, lovelinessImage, temperatureText);
    }
    // For example, a layout that has dateText and locationText but lacks lovelinessImage stops at
    // that lookup, and the message carries lovelinessImage's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
