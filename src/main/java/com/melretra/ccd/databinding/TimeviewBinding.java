/*
 * Wraps the timeview layout in an object whose final fields hold a date text, a time text and the
 * root. inflate builds the layout, attaches it if asked, and passes the root to bind. bind looks
 * up the two text ids and takes fatherLayout from the root by a cast between them. It either
 * builds the holder or throws and names the first absent id.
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

public final class TimeviewBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ConstraintLayout; bind stores the same object in fatherLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final ConstraintLayout fatherLayout;

  @NonNull
  public final TextView timeText;

  private TimeviewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView dateText,
      @NonNull ConstraintLayout fatherLayout, @NonNull TextView timeText) {
    this.rootView = rootView;
    this.dateText = dateText;
    this.fatherLayout = fatherLayout;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimeviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimeviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the layout root, not the parent; a true
    // attachToParent needs a non-null parent below.
    View root = inflater.inflate(R.layout.timeview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimeviewBinding bind(@NonNull View rootView) {
    // Every child is required; the first missing id is reported after the block.
    int id;
    missingId: {
      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      // The cast runs after the dateText check, so a missing dateText is reported before a wrong
      // root class is detected.
      ConstraintLayout fatherLayout = (ConstraintLayout) rootView;

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      return new TimeviewBinding((ConstraintLayout) rootView, dateText, fatherLayout, timeText);
    }
    // id holds the lookup that broke out. For example, if only timeText is absent, the message
    // ends in :id/timeText after dateText and the cast have already succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
