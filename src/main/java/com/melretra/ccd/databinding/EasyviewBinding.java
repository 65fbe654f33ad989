/*
 * Maps the easyview layout's views to final fields. inflate creates the tree and calls bind, which
 * resolves six required children by ID in field order and uses the root as fatherLayout. A binding
 * made by bind on an existing root goes through the same checks and exceptions as one made by
 * inflate.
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

public final class EasyviewBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ConstraintLayout; the same object is also published as fatherLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final ConstraintLayout fatherLayout;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final TextView temperatureText;

  /**
   * Declared as plain View, so any widget class under R.id.view satisfies the lookup.
   */
  @NonNull
  public final View view;

  @NonNull
  public final ImageView weatherImage;

  @NonNull
  public final TextView weatherText;

  private EasyviewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView dateText,
      @NonNull ConstraintLayout fatherLayout, @NonNull TextView locationText,
      @NonNull TextView temperatureText, @NonNull View view, @NonNull ImageView weatherImage,
      @NonNull TextView weatherText) {
    this.rootView = rootView;
    this.dateText = dateText;
    this.fatherLayout = fatherLayout;
    this.locationText = locationText;
    this.temperatureText = temperatureText;
    this.view = view;
    this.weatherImage = weatherImage;
    this.weatherText = weatherText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EasyviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout parameters are not applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EasyviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.easyview, parent, false);
    // Attachment is done here rather than by the inflater so that root stays the layout's own top
    // view; parent must be non-null in this case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EasyviewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      // Read from the root between the dateText and locationText lookups, so it needs no null
      // check and does not change id.
      ConstraintLayout fatherLayout = (ConstraintLayout) rootView;

      id = R.id.locationText;
      TextView locationText = ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      id = R.id.temperatureText;
      TextView temperatureText = ViewBindings.findChildViewById(rootView, id);
      if (temperatureText == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // If dateText through view all exist but weatherImage does not, the block is left here with
      // id set to R.id.weatherImage, and weatherText is never looked up.
      id = R.id.weatherImage;
      ImageView weatherImage = ViewBindings.findChildViewById(rootView, id);
      if (weatherImage == null) {
        break missingId;
      }

      id = R.id.weatherText;
      TextView weatherText = ViewBindings.findChildViewById(rootView, id);
      if (weatherText == null) {
        break missingId;
      }

      return new EasyviewBinding((ConstraintLayout) rootView, dateText, fatherLayout, locationText,
          temperatureText, view, weatherImage, weatherText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
