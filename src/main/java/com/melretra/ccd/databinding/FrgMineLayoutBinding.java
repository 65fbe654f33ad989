/*
 * Turns R.layout.frg_mine_layout into one object holding its fourteen child views, thirteen
 * TextViews and one ImageView. Both inflate overloads end in bind, so the null checks there decide
 * whether an instance exists at all; bind can also wrap a view inflated elsewhere. bind fetches
 * the views one by one and passes them to the private constructor only when all were found;
 * otherwise it throws instead of returning a partly filled binding.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

/**
 * Typed references to the views of R.layout.frg_mine_layout: the profile header and the rows below
 * it. Every field is set once in bind and never changes afterwards.
 */
public final class FrgMineLayoutBinding implements ViewBinding {
  /**
   * Kept private and handed out only through getRoot, typed as the LinearLayout that the layout
   * root must be.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView aboutUsClick;

  @NonNull
  public final TextView agreementClick;

  @NonNull
  public final TextView clearClick;

  @NonNull
  public final TextView copyOneIdClick;

  @NonNull
  public final TextView editClick;

  @NonNull
  public final TextView feedBackClick;

  @NonNull
  public final TextView goodClick;

  /**
   * The only ImageView; every other child field is a TextView.
   */
  @NonNull
  public final ImageView mineHeadImg;

  @NonNull
  public final TextView mineInfoTv;

  @NonNull
  public final TextView mineNameTv;

  @NonNull
  public final TextView oneId;

  @NonNull
  public final TextView outClick;

  @NonNull
  public final TextView privacyClick;

  @NonNull
  public final TextView settingClick;

  /**
   * Private, so bind is the sole way to build one and each argument has already passed its null
   * check.
   */
  private FrgMineLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView aboutUsClick,
      @NonNull TextView agreementClick, @NonNull TextView clearClick,
      @NonNull TextView copyOneIdClick, @NonNull TextView editClick,
      @NonNull TextView feedBackClick, @NonNull TextView goodClick, @NonNull ImageView mineHeadImg,
      @NonNull TextView mineInfoTv, @NonNull TextView mineNameTv, @NonNull TextView oneId,
      @NonNull TextView outClick, @NonNull TextView privacyClick, @NonNull TextView settingClick) {
    this.rootView = rootView;
    this.aboutUsClick = aboutUsClick;
    this.agreementClick = agreementClick;
    this.clearClick = clearClick;
    this.copyOneIdClick = copyOneIdClick;
    this.editClick = editClick;
    this.feedBackClick = feedBackClick;
    this.goodClick = goodClick;
    this.mineHeadImg = mineHeadImg;
    this.mineInfoTv = mineInfoTv;
    this.mineNameTv = mineNameTv;
    this.oneId = oneId;
    this.outClick = outClick;
    this.privacyClick = privacyClick;
    this.settingClick = settingClick;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the view bind received, unchanged, so it is the same object the inflate overloads
    // may have added to the parent.
    return rootView;
  }

  @NonNull
  public static FrgMineLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root's layout_ attributes from the XML get no LayoutParams here;
    // whoever adds the root later supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgMineLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root; attaching is done separately.
    View root = inflater.inflate(R.layout.frg_mine_layout, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null or this throws NullPointerException.
      parent.addView(root);
    }
    // bind runs after addView, so when a view is missing the exception comes with the root already
    // attached to parent.
    return bind(root);
  }

  @NonNull
  public static FrgMineLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups follow this fixed order, so the first absent id in it is the one reported: with
      // both agreementClick and settingClick absent, the message names agreementClick only.
      id = R.id.aboutUsClick;
      TextView aboutUsClick = ViewBindings.findChildViewById(rootView, id);
      if (aboutUsClick == null) {
        break missingId;
      }

      id = R.id.agreementClick;
      TextView agreementClick = ViewBindings.findChildViewById(rootView, id);
      if (agreementClick == null) {
        break missingId;
      }

      id = R.id.clearClick;
      TextView clearClick = ViewBindings.findChildViewById(rootView, id);
      if (clearClick == null) {
        break missingId;
      }

      id = R.id.copyOneIdClick;
      TextView copyOneIdClick = ViewBindings.findChildViewById(rootView, id);
      if (copyOneIdClick == null) {
        break missingId;
      }

      id = R.id.editClick;
      TextView editClick = ViewBindings.findChildViewById(rootView, id);
      if (editClick == null) {
        break missingId;
      }

      id = R.id.feedBackClick;
      TextView feedBackClick = ViewBindings.findChildViewById(rootView, id);
      if (feedBackClick == null) {
        break missingId;
      }

      id = R.id.goodClick;
      TextView goodClick = ViewBindings.findChildViewById(rootView, id);
      if (goodClick == null) {
        break missingId;
      }

      id = R.id.mineHeadImg;
      // A view with this id that is not an ImageView makes this assignment throw
      // ClassCastException rather than take the missing-id path.
      ImageView mineHeadImg = ViewBindings.findChildViewById(rootView, id);
      if (mineHeadImg == null) {
        break missingId;
      }

      id = R.id.mineInfoTv;
      TextView mineInfoTv = ViewBindings.findChildViewById(rootView, id);
      if (mineInfoTv == null) {
        break missingId;
      }

      id = R.id.mineNameTv;
      TextView mineNameTv = ViewBindings.findChildViewById(rootView, id);
      if (mineNameTv == null) {
        break missingId;
      }

      id = R.id.oneId;
      TextView oneId = ViewBindings.findChildViewById(rootView, id);
      if (oneId == null) {
        break missingId;
      }

      id = R.id.outClick;
      TextView outClick = ViewBindings.findChildViewById(rootView, id);
      if (outClick == null) {
        break missingId;
      }

      id = R.id.privacyClick;
      TextView privacyClick = ViewBindings.findChildViewById(rootView, id);
      if (privacyClick == null) {
        break missingId;
      }

      id = R.id.settingClick;
      // Last check; passing it means all fourteen views exist, and the root cast below is the one
      // remaining way to fail.
      TextView settingClick = ViewBindings.findChildViewById(rootView, id);
      if (settingClick == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new FrgMineLayoutBinding((LinearLayout) rootView, aboutUsClick, agreementClick,
          clearClick, copyOneIdClick, editClick, feedBackClick, goodClick, mineHeadImg, mineInfoTv,
          mineNameTv, oneId, outClick, privacyClick, settingClick);
    }
    // Reached only by a break; id still holds the last value assigned, so for a missing oneId the
    // message ends in id/oneId.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
