/*
 * Binds the fareview layout: a ConstraintLayout root with six TextViews, a LinearLayout, an
 * ImageView and two plain Views. Both inflate overloads end in bind, which looks up each child by
 * ID, reuses the root itself as fatherLayout and passes them all to the private constructor. If
 * any lookup returns null, bind throws a NullPointerException naming that ID, so a binding never
 * holds a missing view.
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

public final class FareviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final LinearLayout dateLayout;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView distanceText;

  /**
   * Same object as the root, not a looked-up child; bind fills it by casting rootView.
   */
  @NonNull
  public final ConstraintLayout fatherLayout;

  @NonNull
  public final TextView hereText;

  @NonNull
  public final TextView homeText;

  @NonNull
  public final ImageView rightImage;

  @NonNull
  public final TextView timeText;

  /**
   * Typed only as View, so a view of any class with this ID passes the lookup; only an absent ID
   * fails.
   */
  @NonNull
  public final View view;

  @NonNull
  public final View view2;

  /**
   * Several parameters share the TextView type, so the argument order in bind must match this
   * signature exactly; swapping two of them would still compile.
   */
  private FareviewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView contentText,
      @NonNull LinearLayout dateLayout, @NonNull TextView dateText,
      @NonNull TextView distanceText, @NonNull ConstraintLayout fatherLayout,
      @NonNull TextView hereText, @NonNull TextView homeText, @NonNull ImageView rightImage,
      @NonNull TextView timeText, @NonNull View view, @NonNull View view2) {
    this.rootView = rootView;
    this.contentText = contentText;
    this.dateLayout = dateLayout;
    this.dateText = dateText;
    this.distanceText = distanceText;
    this.fatherLayout = fatherLayout;
    this.hereText = hereText;
    this.homeText = homeText;
    this.rightImage = rightImage;
    this.timeText = timeText;
    this.view = view;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FareviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FareviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView keeps root as the inflated
    // ConstraintLayout that bind needs; when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fareview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FareviewBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.contentText;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.dateLayout;
      LinearLayout dateLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateLayout == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.distanceText;
      TextView distanceText = ViewBindings.findChildViewById(rootView, id);
      if (distanceText == null) {
        break missingId;
      }

      // This cast sits between the distanceText and hereText checks, so a root that is not a
      // ConstraintLayout throws ClassCastException only after the first four children were found;
      // for example, with contentText missing, the missing-view error is raised first.
      ConstraintLayout fatherLayout = (ConstraintLayout) rootView;

      id = R.id.hereText;
      TextView hereText = ViewBindings.findChildViewById(rootView, id);
      if (hereText == null) {
        break missingId;
      }

      id = R.id.homeText;
      TextView homeText = ViewBindings.findChildViewById(rootView, id);
      if (homeText == null) {
        break missingId;
      }

      id = R.id.rightImage;
      ImageView rightImage = ViewBindings.findChildViewById(rootView, id);
      if (rightImage == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      return new FareviewBinding((ConstraintLayout) rootView, contentText, dateLayout, dateText,
          distanceText, fatherLayout, hereText, homeText, rightImage, timeText, view, view2);
    }
    // id holds the ID of the lookup that failed: if hereText and view2 are both missing, hereText
    // is checked first and is the one named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
