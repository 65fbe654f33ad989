/*
 * Gives typed access to the billview layout's eight required children plus its root. inflate
 * creates the tree and calls bind, which looks up each child in alphabetical order of field name
 * and builds an immutable holder. fatherLayout is the root itself rather than a looked-up child,
 * so only the eight ID lookups can fail.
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

public final class BillviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView contentText2;

  @NonNull
  public final TextView dateTimeText;

  /**
   * Refers to the same ConstraintLayout as rootView; bind assigns it directly instead of finding
   * it by ID.
   */
  @NonNull
  public final ConstraintLayout fatherLayout;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView titleText;

  /**
   * view and view2 are typed as plain View, so their lookups succeed for any widget class under
   * those IDs.
   */
  @NonNull
  public final View view;

  @NonNull
  public final View view2;

  private BillviewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView contentText,
      @NonNull TextView contentText2, @NonNull TextView dateTimeText,
      @NonNull ConstraintLayout fatherLayout, @NonNull TextView locationText,
      @NonNull TextView priceText, @NonNull TextView titleText, @NonNull View view,
      @NonNull View view2) {
    this.rootView = rootView;
    this.contentText = contentText;
    this.contentText2 = contentText2;
    this.dateTimeText = dateTimeText;
    this.fatherLayout = fatherLayout;
    this.locationText = locationText;
    this.priceText = priceText;
    this.titleText = titleText;
    this.view = view;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BillviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BillviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root; if it returned the parent
    // instead, bind would receive the wrong view.
    View root = inflater.inflate(R.layout.billview, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BillviewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      id = R.id.contentText;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.contentText2;
      TextView contentText2 = ViewBindings.findChildViewById(rootView, id);
      if (contentText2 == null) {
        break missingId;
      }

      id = R.id.dateTimeText;
      TextView dateTimeText = ViewBindings.findChildViewById(rootView, id);
      if (dateTimeText == null) {
        break missingId;
      }

      // Taken from the root between the dateTimeText and locationText lookups; because it is the
      // root, it needs no null check and leaves id untouched.
      ConstraintLayout fatherLayout = (ConstraintLayout) rootView;

      id = R.id.locationText;
      TextView locationText = ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      id = R.id.priceText;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      // Example: if contentText through priceText are all found but titleText is not, id now holds
      // R.id.titleText and the block is left here. The exception names titleText, and view and
      // view2 are never looked up.
      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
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

      return new BillviewBinding((ConstraintLayout) rootView, contentText, contentText2,
          dateTimeText, fatherLayout, locationText, priceText, titleText, view, view2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
