/*
 * Binds the calendarview layout. inflate creates its tree and passes the root to bind, which finds
 * four required children by ID and takes the root itself as fatherLayout. The holder's fields are
 * final, so a binding always reflects the one tree it was built from.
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

public final class CalendarviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bgImage;

  /**
   * Found by ID, unlike fatherLayout, which is the root itself.
   */
  @NonNull
  public final ConstraintLayout dataClick;

  @NonNull
  public final TextView dayText;

  @NonNull
  public final ConstraintLayout fatherLayout;

  @NonNull
  public final TextView monthText;

  private CalendarviewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bgImage,
      @NonNull ConstraintLayout dataClick, @NonNull TextView dayText,
      @NonNull ConstraintLayout fatherLayout, @NonNull TextView monthText) {
    this.rootView = rootView;
    this.bgImage = bgImage;
    this.dataClick = dataClick;
    this.dayText = dayText;
    this.fatherLayout = fatherLayout;
    this.monthText = monthText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalendarviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalendarviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached by the inflater, so root is the layout's top view that bind expects.
    View root = inflater.inflate(R.layout.calendarview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalendarviewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      id = R.id.bgImage;
      ImageView bgImage = ViewBindings.findChildViewById(rootView, id);
      if (bgImage == null) {
        break missingId;
      }

      id = R.id.dataClick;
      // findChildViewById is generic, so the ConstraintLayout type here comes from the assignment.
      // A view of another class under dataClick would therefore fail with ClassCastException, not
      // with the missing-view exception.
      ConstraintLayout dataClick = ViewBindings.findChildViewById(rootView, id);
      if (dataClick == null) {
        break missingId;
      }

      id = R.id.dayText;
      TextView dayText = ViewBindings.findChildViewById(rootView, id);
      if (dayText == null) {
        break missingId;
      }

      // Assigned from the root without a lookup, so it can never trigger the missing-view
      // exception.
      ConstraintLayout fatherLayout = (ConstraintLayout) rootView;

      id = R.id.monthText;
      TextView monthText = ViewBindings.findChildViewById(rootView, id);
      if (monthText == null) {
        break missingId;
      }

      return new CalendarviewBinding((ConstraintLayout) rootView, bgImage, dataClick, dayText,
          fatherLayout, monthText);
    }
    // id still holds the last ID tried, for example R.id.monthText when only that view is absent,
    // and getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
