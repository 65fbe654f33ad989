/*
 * Binds an inflated act_web_layout tree, rooted at a LinearLayout, to an ImageView, a TextView, a
 * nested ConstraintLayout and a WebView. inflate turns the resource into views and calls bind.
 * bind finds each id anywhere below the root and stops at the first absent one with a
 * NullPointerException naming it. Otherwise it builds a binding with every field non-null.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class ActWebLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backClick;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final ConstraintLayout topLayout;

  /**
   * Looked up last, so a missing week is reported only when the other three views were found.
   */
  @NonNull
  public final WebView week;

  private ActWebLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView backClick,
      @NonNull TextView titleTv, @NonNull ConstraintLayout topLayout, @NonNull WebView week) {
    this.rootView = rootView;
    this.backClick = backClick;
    this.titleTv = titleTv;
    this.topLayout = topLayout;
    this.week = week;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActWebLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActWebLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent for layout parameters but not attached; the addView below attaches
    // it only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.act_web_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActWebLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block
    // with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.backClick;
      ImageView backClick = ViewBindings.findChildViewById(rootView, id);
      if (backClick == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.topLayout;
      // Found among descendants only, so the root LinearLayout can never satisfy this id even if
      // it carried it.
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.week;
      WebView week = ViewBindings.findChildViewById(rootView, id);
      if (week == null) {
        break missingId;
      }

      return new ActWebLayoutBinding((LinearLayout) rootView, backClick, titleTv, topLayout, week);
    }
    // Only a break reaches here; the message gives the full resource name of the id that failed,
    // e.g. com.melretra.ccd:id/titleTv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
