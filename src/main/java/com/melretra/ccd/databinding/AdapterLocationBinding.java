/*
 * Binds the adapter_location layout to typed fields. inflate builds the view tree and passes its
 * root to bind, which resolves four required children in a fixed order and stores them, with the
 * root, in final fields. Callers either inflate a fresh tree or call bind on an existing root, and
 * both paths end in bind's checks.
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

public final class AdapterLocationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView landMarkText;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final ImageView nextImage;

  /**
   * Typed as plain View, so any widget class under this ID satisfies the lookup.
   */
  @NonNull
  public final View view;

  private AdapterLocationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView landMarkText, @NonNull TextView locationText,
      @NonNull ImageView nextImage, @NonNull View view) {
    this.rootView = rootView;
    this.landMarkText = landMarkText;
    this.locationText = locationText;
    this.nextImage = nextImage;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root instead of the parent; attachment
    // is done by hand below.
    View root = inflater.inflate(R.layout.adapter_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterLocationBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      id = R.id.landMarkText;
      TextView landMarkText = ViewBindings.findChildViewById(rootView, id);
      if (landMarkText == null) {
        break missingId;
      }

      // Each lookup overwrites id before its null test, so id always names the view that failed.
      // For example, if landMarkText is found but locationText is not, the exception carries
      // locationText's resource name, and the last two IDs are never tried.
      id = R.id.locationText;
      TextView locationText = ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      id = R.id.nextImage;
      ImageView nextImage = ViewBindings.findChildViewById(rootView, id);
      if (nextImage == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      return new AdapterLocationBinding((ConstraintLayout) rootView, landMarkText, locationText,
          nextImage, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
