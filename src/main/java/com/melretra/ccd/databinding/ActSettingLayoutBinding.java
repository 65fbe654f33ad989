/*
 * Builds a typed holder of views for a settings screen, either by inflating its layout resource or
 * by binding an existing root. The inflate overloads feed into bind. bind looks up the thirteen
 * child views by id in a fixed order, throws on the first absent one, and otherwise wraps them
 * with the LinearLayout root in an immutable binding.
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

/**
 * Created only through bind, so every public field is non-null once a binding is returned.
 */
public final class ActSettingLayoutBinding implements ViewBinding {
  /**
   * Root returned by getRoot. It must be a LinearLayout, since bind casts it to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView aboutUsClick;

  @NonNull
  public final TextView agreementClick;

  @NonNull
  public final ImageView backClick;

  @NonNull
  public final TextView clearClick;

  @NonNull
  public final TextView exitClick;

  @NonNull
  public final LinearLayout exitLayout;

  @NonNull
  public final TextView goodClick;

  @NonNull
  public final TextView loginClick;

  @NonNull
  public final TextView messageClick;

  @NonNull
  public final TextView outClick;

  @NonNull
  public final TextView payClick;

  @NonNull
  public final TextView privacyClick;

  @NonNull
  public final ConstraintLayout vipClick;

  private ActSettingLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView aboutUsClick,
      @NonNull TextView agreementClick, @NonNull ImageView backClick,
      @NonNull TextView clearClick, @NonNull TextView exitClick, @NonNull LinearLayout exitLayout,
      @NonNull TextView goodClick, @NonNull TextView loginClick, @NonNull TextView messageClick,
      @NonNull TextView outClick, @NonNull TextView payClick, @NonNull TextView privacyClick,
      @NonNull ConstraintLayout vipClick) {
    this.rootView = rootView;
    this.aboutUsClick = aboutUsClick;
    this.agreementClick = agreementClick;
    this.backClick = backClick;
    this.clearClick = clearClick;
    this.exitClick = exitClick;
    this.exitLayout = exitLayout;
    this.goodClick = goodClick;
    this.loginClick = loginClick;
    this.messageClick = messageClick;
    this.outClick = outClick;
    this.payClick = payClick;
    this.privacyClick = privacyClick;
    this.vipClick = vipClick;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActSettingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActSettingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but without attaching returns the layout root itself with
    // parent-appropriate layout parameters. Manual addView then attaches it only when requested,
    // and a null parent is allowed only when attachToParent is false.
    View root = inflater.inflate(R.layout.act_setting_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActSettingLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // id is set before each lookup so that a break leaves it naming the view that failed. For
      // example, if aboutUsClick is absent, no further lookups run and the message names that id.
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

      id = R.id.backClick;
      ImageView backClick = ViewBindings.findChildViewById(rootView, id);
      if (backClick == null) {
        break missingId;
      }

      id = R.id.clearClick;
      TextView clearClick = ViewBindings.findChildViewById(rootView, id);
      if (clearClick == null) {
        break missingId;
      }

      id = R.id.exitClick;
      TextView exitClick = ViewBindings.findChildViewById(rootView, id);
      if (exitClick == null) {
        break missingId;
      }

      id = R.id.exitLayout;
      LinearLayout exitLayout = ViewBindings.findChildViewById(rootView, id);
      if (exitLayout == null) {
        break missingId;
      }

      id = R.id.goodClick;
      TextView goodClick = ViewBindings.findChildViewById(rootView, id);
      if (goodClick == null) {
        break missingId;
      }

      id = R.id.loginClick;
      TextView loginClick = ViewBindings.findChildViewById(rootView, id);
      if (loginClick == null) {
        break missingId;
      }

      id = R.id.messageClick;
      TextView messageClick = ViewBindings.findChildViewById(rootView, id);
      if (messageClick == null) {
        break missingId;
      }

      id = R.id.outClick;
      TextView outClick = ViewBindings.findChildViewById(rootView, id);
      if (outClick == null) {
        break missingId;
      }

      id = R.id.payClick;
      TextView payClick = ViewBindings.findChildViewById(rootView, id);
      if (payClick == null) {
        break missingId;
      }

      id = R.id.privacyClick;
      TextView privacyClick = ViewBindings.findChildViewById(rootView, id);
      if (privacyClick == null) {
        break missingId;
      }

      // Bound as a ConstraintLayout, unlike the TextView rows. A view with this id of another type
      // fails with ClassCastException rather than reaching the null check.
      id = R.id.vipClick;
      ConstraintLayout vipClick = ViewBindings.findChildViewById(rootView, id);
      if (vipClick == null) {
        break missingId;
      }

      // The root cast runs only after all thirteen children are found, so a wrong root type shows
      // up only for otherwise complete layouts.
      return new ActSettingLayoutBinding((LinearLayout) rootView, aboutUsClick, agreementClick,
          backClick, clearClick, exitClick, exitLayout, goodClick, loginClick, messageClick,
          outClick, payClick, privacyClick, vipClick);
    }
    // Resolves the failed id to its resource name for the message. The exception is
    // NullPointerException whichever view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
