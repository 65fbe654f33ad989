/*
 * Binds an inflated act_webview_layout tree, rooted at a ConstraintLayout, to an ImageView, two
 * TextViews and a WebView. inflate builds the view tree and hands its root to bind. bind checks
 * the four ids in order and throws a NullPointerException naming the first absent one. Otherwise
 * it calls the private constructor, so every field of a returned binding is non-null.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class ActWebviewLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backClick;

  @NonNull
  public final TextView deriveClick;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final WebView webView;

  /**
   * Only bind calls this; deriveClick and titleTv are both TextView, so swapping them in a call
   * would still compile.
   */
  private ActWebviewLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backClick,
      @NonNull TextView deriveClick, @NonNull TextView titleTv, @NonNull WebView webView) {
    this.rootView = rootView;
    this.backClick = backClick;
    this.deriveClick = deriveClick;
    this.titleTv = titleTv;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActWebviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActWebviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only; attaching is left to the addView below, which runs
    // when attachToParent is true and then needs a non-null parent.
    View root = inflater.inflate(R.layout.act_webview_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActWebviewLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block
    // with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.backClick;
      ImageView backClick = ViewBindings.findChildViewById(rootView, id);
      if (backClick == null) {
        break missingId;
      }

      id = R.id.deriveClick;
      // A view with this id of a class other than TextView fails with ClassCastException here, not
      // with the missing-view message.
      TextView deriveClick = ViewBindings.findChildViewById(rootView, id);
      if (deriveClick == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root cast runs after all four lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException only once every child was found.
      return new ActWebviewLayoutBinding((ConstraintLayout) rootView, backClick, deriveClick,
          titleTv, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
