/*
 * Gives typed access to the views of the weatherview layout, whose ConstraintLayout root is also
 * exposed as fatherLayout. Both inflate overloads inflate the layout without attaching it, add it
 * to the parent when asked, and pass the root to bind. bind looks up cityText, locationClick,
 * locationText, titleText and weatherImage in that order. It stops at the first one missing and
 * turns that id into a resource name for a NullPointerException.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class WeatherviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cityText;

  @NonNull
  public final ConstraintLayout fatherLayout;

  @NonNull
  public final LinearLayout locationClick;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView weatherImage;

  private WeatherviewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView cityText,
      @NonNull ConstraintLayout fatherLayout, @NonNull LinearLayout locationClick,
      @NonNull TextView locationText, @NonNull TextView titleText,
      @NonNull ImageView weatherImage) {
    this.rootView = rootView;
    this.cityText = cityText;
    this.fatherLayout = fatherLayout;
    this.locationClick = locationClick;
    this.locationText = locationText;
    this.titleText = titleText;
    this.weatherImage = weatherImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeatherviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeatherviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the parent only supplies layout params. With attachToParent
    // true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.weatherview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeatherviewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Breaking out of this block skips the return, and id still holds the id of the view that was
    // not found.
    missingId: {
      id = R.id.cityText;
      TextView cityText = ViewBindings.findChildViewById(rootView, id);
      if (cityText == null) {
        break missingId;
      }

      // The root doubles as fatherLayout. The cast throws ClassCastException for any other root
      // type, but only once cityText has been found.
      ConstraintLayout fatherLayout = (ConstraintLayout) rootView;

      // locationClick is typed as a LinearLayout, so the view with this id must be one, or a
      // subclass of one, or the assignment throws ClassCastException.
      id = R.id.locationClick;
      LinearLayout locationClick = ViewBindings.findChildViewById(rootView, id);
      if (locationClick == null) {
        break missingId;
      }

      id = R.id.locationText;
      TextView locationText = ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.weatherImage;
      ImageView weatherImage = ViewBindings.findChildViewById(rootView, id);
      if (weatherImage == null) {
        break missingId;
      }

      return new WeatherviewBinding((ConstraintLayout) rootView, cityText, fatherLayout,
          locationClick, locationText, titleText, weatherImage);
    }
    // For example, if only titleText is absent, id still equals R.id.titleText here, and the
    // message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
