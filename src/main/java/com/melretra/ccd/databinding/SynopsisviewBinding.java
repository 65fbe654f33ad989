/*
 * Wraps the synopsisview layout in an object whose final fields hold an image, two layout and text
 * pairs named qq and qz, a title text, and the root. inflate builds the layout, attaches it if
 * asked, and passes the root to bind. bind first takes fatherLayout from the root by a cast, then
 * resolves six child ids in order. It builds the holder only when all six are found; otherwise it
 * throws and names the first absent id.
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

public final class SynopsisviewBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ConstraintLayout; bind stores the same object in fatherLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout fatherLayout;

  @NonNull
  public final ImageView headImage;

  @NonNull
  public final LinearLayout qqLayout;

  @NonNull
  public final TextView qqText;

  @NonNull
  public final LinearLayout qzLayout;

  @NonNull
  public final TextView qzText;

  @NonNull
  public final TextView titleText;

  private SynopsisviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout fatherLayout, @NonNull ImageView headImage,
      @NonNull LinearLayout qqLayout, @NonNull TextView qqText, @NonNull LinearLayout qzLayout,
      @NonNull TextView qzText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.fatherLayout = fatherLayout;
    this.headImage = headImage;
    this.qqLayout = qqLayout;
    this.qqText = qqText;
    this.qzLayout = qzLayout;
    this.qzText = qzText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SynopsisviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the caller must attach the detached root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SynopsisviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the layout root, not the parent, which keeps bind
    // searching this layout's tree.
    View root = inflater.inflate(R.layout.synopsisview, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SynopsisviewBinding bind(@NonNull View rootView) {
    // Every child is required; the first missing id is reported after the block.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException even if children are also missing.
      ConstraintLayout fatherLayout = (ConstraintLayout) rootView;

      id = R.id.headImage;
      // A view with this id but of another class fails this assignment with ClassCastException.
      ImageView headImage = ViewBindings.findChildViewById(rootView, id);
      if (headImage == null) {
        break missingId;
      }

      id = R.id.qqLayout;
      LinearLayout qqLayout = ViewBindings.findChildViewById(rootView, id);
      if (qqLayout == null) {
        break missingId;
      }

      id = R.id.qqText;
      TextView qqText = ViewBindings.findChildViewById(rootView, id);
      if (qqText == null) {
        break missingId;
      }

      id = R.id.qzLayout;
      LinearLayout qzLayout = ViewBindings.findChildViewById(rootView, id);
      if (qzLayout == null) {
        break missingId;
      }

      id = R.id.qzText;
      TextView qzText = ViewBindings.findChildViewById(rootView, id);
      if (qzText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The second cast of rootView cannot fail, because the same cast already succeeded at the
      // top of the block.
      return new SynopsisviewBinding((ConstraintLayout) rootView, fatherLayout, headImage, qqLayout,
          qqText, qzLayout, qzText, titleText);
    }
    // id holds the lookup that broke out. For example, if qqText and titleText are both absent,
    // qqText is checked third and is the one named; titleText is never reached.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
