/*
 * Binds an inflated adapter_filter_layout tree, rooted at a CardView, to two TextViews and an
 * ImageView found below the root, plus the root itself as superLayout. bind checks the three child
 * ids in order and throws a NullPointerException naming the first absent one. Otherwise it returns
 * a binding with every field non-null.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class AdapterFilterLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView adapterContent;

  @NonNull
  public final ImageView adapterImage;

  @NonNull
  public final TextView adapterTitle;

  /**
   * Refers to the same CardView as rootView, so superLayout and getRoot return one object.
   */
  @NonNull
  public final CardView superLayout;

  private AdapterFilterLayoutBinding(@NonNull CardView rootView, @NonNull TextView adapterContent,
      @NonNull ImageView adapterImage, @NonNull TextView adapterTitle,
      @NonNull CardView superLayout) {
    this.rootView = rootView;
    this.adapterContent = adapterContent;
    this.adapterImage = adapterImage;
    this.adapterTitle = adapterTitle;
    this.superLayout = superLayout;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterFilterLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterFilterLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent for layout parameters but attached only by the addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.adapter_filter_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterFilterLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one leaves the block
    // with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.adapterContent;
      TextView adapterContent = ViewBindings.findChildViewById(rootView, id);
      if (adapterContent == null) {
        break missingId;
      }

      id = R.id.adapterImage;
      ImageView adapterImage = ViewBindings.findChildViewById(rootView, id);
      if (adapterImage == null) {
        break missingId;
      }

      id = R.id.adapterTitle;
      TextView adapterTitle = ViewBindings.findChildViewById(rootView, id);
      if (adapterTitle == null) {
        break missingId;
      }

      // No lookup here: findChildViewById never matches the root, so the root is cast directly. A
      // root that is not a CardView throws ClassCastException at this point, after the three child
      // lookups pass.
      CardView superLayout = (CardView) rootView;

      return new AdapterFilterLayoutBinding((CardView) rootView, adapterContent, adapterImage,
          adapterTitle, superLayout);
    }
    // Reached only through a break; e.g. a missing adapterImage yields
    // com.melretra.ccd:id/adapterImage in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
