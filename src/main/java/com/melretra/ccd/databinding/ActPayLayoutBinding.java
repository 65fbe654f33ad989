/*
 * Wraps the act_pay_layout hierarchy and exposes its root plus twenty descendant views as typed
 * final fields. inflate always inflates detached, optionally adds the root to a parent, then
 * delegates to bind. bind resolves each ID in a fixed order and throws on the first one missing,
 * so a binding is built only for a complete hierarchy. Each numbered pair of fields, such as
 * priceText1 and priceText2, comes from its own separate ID lookup.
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

public final class ActPayLayoutBinding implements ViewBinding {
  /**
   * Not found by ID: this is the view passed to bind, cast to ConstraintLayout only after all
   * twenty lookups succeed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backClick;

  @NonNull
  public final TextView commodityTitle1;

  @NonNull
  public final TextView commodityTitle2;

  @NonNull
  public final TextView oldPrice1;

  @NonNull
  public final TextView oldPrice2;

  @NonNull
  public final TextView payPrivacyClick;

  @NonNull
  public final TextView priceContentText1;

  @NonNull
  public final TextView priceContentText2;

  /**
   * A nested ConstraintLayout, distinct from rootView. Its own children, such as the price texts,
   * are still found from rootView, because the lookup searches all descendants.
   */
  @NonNull
  public final ConstraintLayout priceLayout1;

  @NonNull
  public final ConstraintLayout priceLayout2;

  @NonNull
  public final TextView priceText1;

  @NonNull
  public final TextView priceText2;

  @NonNull
  public final TextView privacyClick;

  @NonNull
  public final TextView restoreClick;

  @NonNull
  public final TextView symbolText1;

  @NonNull
  public final TextView symbolText2;

  @NonNull
  public final TextView toPayClick;

  /**
   * Typed as plain View, so any widget class under this ID passes bind.
   */
  @NonNull
  public final View view;

  @NonNull
  public final ImageView vipImage1;

  @NonNull
  public final ImageView vipImage2;

  /**
   * Private and called only from bind. Since every field is final, rebinding to another hierarchy
   * needs a fresh instance from bind.
   */
  private ActPayLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backClick,
      @NonNull TextView commodityTitle1, @NonNull TextView commodityTitle2,
      @NonNull TextView oldPrice1, @NonNull TextView oldPrice2, @NonNull TextView payPrivacyClick,
      @NonNull TextView priceContentText1, @NonNull TextView priceContentText2,
      @NonNull ConstraintLayout priceLayout1, @NonNull ConstraintLayout priceLayout2,
      @NonNull TextView priceText1, @NonNull TextView priceText2, @NonNull TextView privacyClick,
      @NonNull TextView restoreClick, @NonNull TextView symbolText1, @NonNull TextView symbolText2,
      @NonNull TextView toPayClick, @NonNull View view, @NonNull ImageView vipImage1,
      @NonNull ImageView vipImage2) {
    this.rootView = rootView;
    this.backClick = backClick;
    this.commodityTitle1 = commodityTitle1;
    this.commodityTitle2 = commodityTitle2;
    this.oldPrice1 = oldPrice1;
    this.oldPrice2 = oldPrice2;
    this.payPrivacyClick = payPrivacyClick;
    this.priceContentText1 = priceContentText1;
    this.priceContentText2 = priceContentText2;
    this.priceLayout1 = priceLayout1;
    this.priceLayout2 = priceLayout2;
    this.priceText1 = priceText1;
    this.priceText2 = priceText2;
    this.privacyClick = privacyClick;
    this.restoreClick = restoreClick;
    this.symbolText1 = symbolText1;
    this.symbolText2 = symbolText2;
    this.toPayClick = toPayClick;
    this.view = view;
    this.vipImage1 = vipImage1;
    this.vipImage2 = vipImage2;
  }

  /**
   * Returns the same view that bind received, which is the one to attach or display.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActPayLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no LayoutParams are generated for the root, and the result is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActPayLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so inflate returns the layout root rather than
    // the parent; bind depends on getting that root.
    View root = inflater.inflate(R.layout.act_pay_layout, parent, false);
    // parent must be non-null when attachToParent is true, otherwise addView throws
    // NullPointerException after inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActPayLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to report its ID.
    int id;
    // Each null result breaks out with id left at the failed ID; the block ends in a return, so
    // normal fall-through never happens.
    missingId: {
      id = R.id.backClick;
      // The generic lookup is cast to ImageView at this assignment, so a different widget class
      // under this ID throws ClassCastException instead of reaching the null check.
      ImageView backClick = ViewBindings.findChildViewById(rootView, id);
      if (backClick == null) {
        break missingId;
      }

      id = R.id.commodityTitle1;
      TextView commodityTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (commodityTitle1 == null) {
        break missingId;
      }

      id = R.id.commodityTitle2;
      TextView commodityTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (commodityTitle2 == null) {
        break missingId;
      }

      id = R.id.oldPrice1;
      TextView oldPrice1 = ViewBindings.findChildViewById(rootView, id);
      if (oldPrice1 == null) {
        break missingId;
      }

      id = R.id.oldPrice2;
      TextView oldPrice2 = ViewBindings.findChildViewById(rootView, id);
      if (oldPrice2 == null) {
        break missingId;
      }

      id = R.id.payPrivacyClick;
      TextView payPrivacyClick = ViewBindings.findChildViewById(rootView, id);
      if (payPrivacyClick == null) {
        break missingId;
      }

      id = R.id.priceContentText1;
      TextView priceContentText1 = ViewBindings.findChildViewById(rootView, id);
      if (priceContentText1 == null) {
        break missingId;
      }

      id = R.id.priceContentText2;
      TextView priceContentText2 = ViewBindings.findChildViewById(rootView, id);
      if (priceContentText2 == null) {
        break missingId;
      }

      id = R.id.priceLayout1;
      ConstraintLayout priceLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (priceLayout1 == null) {
        break missingId;
      }

      id = R.id.priceLayout2;
      ConstraintLayout priceLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (priceLayout2 == null) {
        break missingId;
      }

      id = R.id.priceText1;
      TextView priceText1 = ViewBindings.findChildViewById(rootView, id);
      if (priceText1 == null) {
        break missingId;
      }

      id = R.id.priceText2;
      TextView priceText2 = ViewBindings.findChildViewById(rootView, id);
      if (priceText2 == null) {
        break missingId;
      }

      id = R.id.privacyClick;
      TextView privacyClick = ViewBindings.findChildViewById(rootView, id);
      if (privacyClick == null) {
        break missingId;
      }

      id = R.id.restoreClick;
      TextView restoreClick = ViewBindings.findChildViewById(rootView, id);
      if (restoreClick == null) {
        break missingId;
      }

      id = R.id.symbolText1;
      TextView symbolText1 = ViewBindings.findChildViewById(rootView, id);
      if (symbolText1 == null) {
        break missingId;
      }

      id = R.id.symbolText2;
      TextView symbolText2 = ViewBindings.findChildViewById(rootView, id);
      if (symbolText2 == null) {
        break missingId;
      }

      id = R.id.toPayClick;
      TextView toPayClick = ViewBindings.findChildViewById(rootView, id);
      if (toPayClick == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = R.id.vipImage1;
      ImageView vipImage1 = ViewBindings.findChildViewById(rootView, id);
      if (vipImage1 == null) {
        break missingId;
      }

      id = R.id.vipImage2;
      ImageView vipImage2 = ViewBindings.findChildViewById(rootView, id);
      if (vipImage2 == null) {
        break missingId;
      }

      // Reached only after all twenty views are found. Most parameters are TextViews, so the
      // argument order must match the constructor exactly, because a swap still compiles but binds
      // fields to the wrong views.
      return new ActPayLayoutBinding((ConstraintLayout) rootView, backClick, commodityTitle1,
          commodityTitle2, oldPrice1, oldPrice2, payPrivacyClick, priceContentText1,
          priceContentText2, priceLayout1, priceLayout2, priceText1, priceText2, privacyClick,
          restoreClick, symbolText1, symbolText2, toPayClick, view, vipImage1, vipImage2);
    }
    // id holds the first failed ID in lookup order. For example, with oldPrice1 and vipImage2 both
    // missing, the search stops at oldPrice1, and only that name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Turns a missing view into a NullPointerException naming the resource, so the @NonNull fields
    // never hold null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
