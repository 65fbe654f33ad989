/*
 * Wraps the popup_time_watermark layout in an object whose final fields hold its views, so callers
 * reach each one without looking it up again. Callers either inflate the layout, which passes the
 * new root to bind, or hand an already inflated root to bind directly. bind looks up each required
 * child by id in a fixed order and takes the panel field from the root itself. It builds the
 * holder only when every lookup succeeds; otherwise it throws and names the first absent id.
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

public final class PopupTimeWatermarkBinding implements ViewBinding {
  /**
   * Private and returned by getRoot as a LinearLayout; bind stores the same object in
   * watermarkPanel.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView badgeDate;

  @NonNull
  public final ImageView badgeNone;

  @NonNull
  public final TextView clearView;

  @NonNull
  public final TextView nowTimeText;

  @NonNull
  public final ConstraintLayout optionDate;

  @NonNull
  public final ConstraintLayout optionNone;

  /**
   * Declared as plain View, so any view class under this id satisfies the lookup.
   */
  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  @NonNull
  public final LinearLayout watermarkPanel;

  private PopupTimeWatermarkBinding(@NonNull LinearLayout rootView, @NonNull ImageView badgeDate,
      @NonNull ImageView badgeNone, @NonNull TextView clearView, @NonNull TextView nowTimeText,
      @NonNull ConstraintLayout optionDate, @NonNull ConstraintLayout optionNone,
      @NonNull View view1, @NonNull View view2, @NonNull LinearLayout watermarkPanel) {
    this.rootView = rootView;
    this.badgeDate = badgeDate;
    this.badgeNone = badgeNone;
    this.clearView = clearView;
    this.nowTimeText = nowTimeText;
    this.optionDate = optionDate;
    this.optionNone = optionNone;
    this.view1 = view1;
    this.view2 = view2;
    this.watermarkPanel = watermarkPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupTimeWatermarkBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the returned root is detached and the caller must add getRoot to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupTimeWatermarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so the inflater returns the layout's own root, not the parent, and
    // bind gets the view it expects; a non-null parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.popup_time_watermark, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupTimeWatermarkBinding bind(@NonNull View rootView) {
    // Every child is required; the first missing id is reported after the block.
    int id;
    missingId: {
      id = R.id.badgeDate;
      // A view with this id but of another class fails this assignment with ClassCastException
      // instead of counting as missing.
      ImageView badgeDate = ViewBindings.findChildViewById(rootView, id);
      if (badgeDate == null) {
        break missingId;
      }

      id = R.id.badgeNone;
      ImageView badgeNone = ViewBindings.findChildViewById(rootView, id);
      if (badgeNone == null) {
        break missingId;
      }

      id = R.id.clearView;
      TextView clearView = ViewBindings.findChildViewById(rootView, id);
      if (clearView == null) {
        break missingId;
      }

      id = R.id.nowTimeText;
      TextView nowTimeText = ViewBindings.findChildViewById(rootView, id);
      if (nowTimeText == null) {
        break missingId;
      }

      id = R.id.optionDate;
      ConstraintLayout optionDate = ViewBindings.findChildViewById(rootView, id);
      if (optionDate == null) {
        break missingId;
      }

      id = R.id.optionNone;
      ConstraintLayout optionNone = ViewBindings.findChildViewById(rootView, id);
      if (optionNone == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // The panel is the root itself, taken by a cast, so it can never be reported missing; a root
      // that is not a LinearLayout throws ClassCastException here.
      LinearLayout watermarkPanel = (LinearLayout) rootView;

      return new PopupTimeWatermarkBinding((LinearLayout) rootView, badgeDate, badgeNone, clearView,
          nowTimeText, optionDate, optionNone, view1, view2, watermarkPanel);
    }
    // Only a break reaches this line, so id still holds the failed lookup. For example, a layout
    // without badgeNone gives a message ending in :id/badgeNone, and the ids after it are never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
