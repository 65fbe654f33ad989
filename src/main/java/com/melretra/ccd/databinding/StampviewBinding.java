/*
 * Wraps the stampview layout in an object whose final fields hold its text views, the title
 * container and the root. inflate builds the layout, attaches it if asked, and passes the root to
 * bind. bind resolves four child ids in order and takes fatherLayout from the root itself. It
 * builds the holder only when every lookup succeeds; otherwise it throws and names the first
 * absent id.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class StampviewBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ConstraintLayout; bind stores the same object in fatherLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView dayNumber;

  @NonNull
  public final ConstraintLayout fatherLayout;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final LinearLayout titleLayout;

  private StampviewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView dateText,
      @NonNull TextView dayNumber, @NonNull ConstraintLayout fatherLayout,
      @NonNull TextView locationText, @NonNull LinearLayout titleLayout) {
    this.rootView = rootView;
    this.dateText = dateText;
    this.dayNumber = dayNumber;
    this.fatherLayout = fatherLayout;
    this.locationText = locationText;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StampviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the caller must attach the detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StampviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so the inflater returns the layout root that bind expects, not the
    // parent.
    View root = inflater.inflate(R.layout.stampview, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StampviewBinding bind(@NonNull View rootView) {
    // Every child is required; the first missing id is reported after the block.
    int id;
    missingId: {
      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.dayNumber;
      TextView dayNumber = ViewBindings.findChildViewById(rootView, id);
      if (dayNumber == null) {
        break missingId;
      }

      // The root is cast here, between the lookups. A root of another class that also lacks
      // dateText or dayNumber reports the missing id instead of throwing ClassCastException.
      ConstraintLayout fatherLayout = (ConstraintLayout) rootView;

      id = R.id.locationText;
      TextView locationText = ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      // A view under this id that is not a LinearLayout fails with ClassCastException, not the
      // missing-view error.
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      return new StampviewBinding((ConstraintLayout) rootView, dateText, dayNumber, fatherLayout,
          locationText, titleLayout);
    }
    // id still holds the failed lookup. For example, if locationText is absent, the message ends
    // in :id/locationText and titleLayout is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
