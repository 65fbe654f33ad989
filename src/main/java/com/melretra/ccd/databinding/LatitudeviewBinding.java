/*
 * Binds R.layout.latitudeview: a ConstraintLayout root, exposed both through getRoot and as
 * fatherLayout, plus four TextViews. inflate inflates the layout and passes the root to bind. bind
 * casts the root first, then looks up the four text views in order and throws a
 * NullPointerException naming the first missing one. Only when all four are found does it build
 * the holder.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class LatitudeviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the root view itself, so changes made through it apply to getRoot() too.
   */
  @NonNull
  public final ConstraintLayout fatherLayout;

  @NonNull
  public final TextView latitudeText;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final TextView longitudeText;

  @NonNull
  public final TextView timeTextClick;

  private LatitudeviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout fatherLayout, @NonNull TextView latitudeText,
      @NonNull TextView locationText, @NonNull TextView longitudeText,
      @NonNull TextView timeTextClick) {
    this.rootView = rootView;
    this.fatherLayout = fatherLayout;
    this.latitudeText = latitudeText;
    this.locationText = locationText;
    this.longitudeText = longitudeText;
    this.timeTextClick = timeTextClick;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LatitudeviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LatitudeviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.latitudeview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LatitudeviewBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // The cast runs before any id is assigned, so a root of the wrong type fails with
      // ClassCastException before any child is checked. id is still definitely assigned at the
      // throw, because every break follows an assignment.
      ConstraintLayout fatherLayout = (ConstraintLayout) rootView;

      id = R.id.latitudeText;
      TextView latitudeText = ViewBindings.findChildViewById(rootView, id);
      if (latitudeText == null) {
        break missingId;
      }

      id = R.id.locationText;
      TextView locationText = ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      id = R.id.longitudeText;
      TextView longitudeText = ViewBindings.findChildViewById(rootView, id);
      if (longitudeText == null) {
        break missingId;
      }

      id = R.id.timeTextClick;
      TextView timeTextClick = ViewBindings.findChildViewById(rootView, id);
      if (timeTextClick == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as fatherLayout, so both fields point at one
      // view.
      return new LatitudeviewBinding((ConstraintLayout) rootView, fatherLayout, latitudeText,
          locationText, longitudeText, timeTextClick);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
