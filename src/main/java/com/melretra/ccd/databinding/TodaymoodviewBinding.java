/*
 * Wraps the todaymoodview layout so callers reach its views through typed fields instead of
 * repeated id lookups. Both inflate overloads create the layout and hand its root to bind, which
 * finds each required child by id and builds the holder through the private constructor. bind can
 * also be called directly on a view inflated elsewhere. The root must be a ConstraintLayout and is
 * exposed both through getRoot and as fatherLayout, so those two refer to the same object. If any
 * required child is missing, bind throws before any holder is made, so a returned instance has
 * every field set.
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

public final class TodaymoodviewBinding implements ViewBinding {
  /**
   * Kept private and handed out only through getRoot; it is the same view that was passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final ConstraintLayout fatherLayout;

  @NonNull
  public final TextView locationText;

  /**
   * The five loveImage views are looked up in order from 1 to 5, and bind stops at the first one
   * that is absent.
   */
  @NonNull
  public final ImageView loveImage1;

  @NonNull
  public final ImageView loveImage2;

  @NonNull
  public final ImageView loveImage3;

  @NonNull
  public final ImageView loveImage4;

  @NonNull
  public final ImageView loveImage5;

  @NonNull
  public final LinearLayout loveLayout;

  @NonNull
  public final TextView weatherText;

  @NonNull
  public final TextView weekText;

  private TodaymoodviewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView contentText,
      @NonNull TextView dateText, @NonNull ConstraintLayout fatherLayout,
      @NonNull TextView locationText, @NonNull ImageView loveImage1, @NonNull ImageView loveImage2,
      @NonNull ImageView loveImage3, @NonNull ImageView loveImage4, @NonNull ImageView loveImage5,
      @NonNull LinearLayout loveLayout, @NonNull TextView weatherText, @NonNull TextView weekText) {
    this.rootView = rootView;
    this.contentText = contentText;
    this.dateText = dateText;
    this.fatherLayout = fatherLayout;
    this.locationText = locationText;
    this.loveImage1 = loveImage1;
    this.loveImage2 = loveImage2;
    this.loveImage3 = loveImage3;
    this.loveImage4 = loveImage4;
    this.loveImage5 = loveImage5;
    this.loveLayout = loveLayout;
    this.weatherText = weatherText;
    this.weekText = weekText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TodaymoodviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root's layout attributes in the XML
    // have no parent to turn them into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TodaymoodviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params and the addView
    // below does any attaching. A true attachToParent with a null parent fails at parent.addView.
    View root = inflater.inflate(R.layout.todaymoodview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TodaymoodviewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any break out of this labeled block skips the return and falls through to the error code
    // below, with id still holding the lookup that failed.
    missingId: {
      id = R.id.contentText;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      // fatherLayout is the root cast, not a child lookup. A root that isn't a ConstraintLayout
      // throws ClassCastException here, but only after contentText and dateText are found, because
      // a missing one of those breaks out first.
      ConstraintLayout fatherLayout = (ConstraintLayout) rootView;

      id = R.id.locationText;
      TextView locationText = ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      id = R.id.loveImage1;
      ImageView loveImage1 = ViewBindings.findChildViewById(rootView, id);
      if (loveImage1 == null) {
        break missingId;
      }

      id = R.id.loveImage2;
      ImageView loveImage2 = ViewBindings.findChildViewById(rootView, id);
      if (loveImage2 == null) {
        break missingId;
      }

      id = R.id.loveImage3;
      ImageView loveImage3 = ViewBindings.findChildViewById(rootView, id);
      if (loveImage3 == null) {
        break missingId;
      }

      id = R.id.loveImage4;
      ImageView loveImage4 = ViewBindings.findChildViewById(rootView, id);
      if (loveImage4 == null) {
        break missingId;
      }

      id = R.id.loveImage5;
      ImageView loveImage5 = ViewBindings.findChildViewById(rootView, id);
      if (loveImage5 == null) {
        break missingId;
      }

      id = R.id.loveLayout;
      LinearLayout loveLayout = ViewBindings.findChildViewById(rootView, id);
      if (loveLayout == null) {
        break missingId;
      }

      id = R.id.weatherText;
      TextView weatherText = ViewBindings.findChildViewById(rootView, id);
      if (weatherText == null) {
        break missingId;
      }

      id = R.id.weekText;
      TextView weekText = ViewBindings.findChildViewById(rootView, id);
      if (weekText == null) {
        break missingId;
      }

      return new TodaymoodviewBinding((ConstraintLayout) rootView, contentText, dateText,
          fatherLayout, locationText, loveImage1, loveImage2, loveImage3, loveImage4, loveImage5,
          loveLayout, weatherText, weekText);
    }
    // getResourceName turns the int id into its full package:type/entry name, so a missing
    // weekText is reported by name rather than as a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
