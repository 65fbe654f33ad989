/*
 * Holds typed references to the 56 views of the popup_inst_sqc_border layout. They come in four
 * sets of fourteen (anchor, badge, opt and swatch) that share the same name suffixes. Callers
 * either inflate the layout, optionally adding it to a parent, or pass an existing root to bind.
 * Both paths end in bind, which looks up every id in a fixed order and calls the private
 * constructor only after all of them succeed. So an instance exists only when every view was found
 * with its declared type, and every public field is then non-null. The first id that cannot be
 * found stops binding with a NullPointerException that names it.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class PopupInstSqcBorderBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to that type before storing it; getRoot
   * hands out this same reference.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * First of fourteen plain View references with the anchor prefix: BgBlack, BgTransparent and
   * BgWhite, then Border followed by Black through Yellow plus None and Shuffle.
   */
  @NonNull
  public final View anchorBgBlack;

  @NonNull
  public final View anchorBgTransparent;

  @NonNull
  public final View anchorBgWhite;

  @NonNull
  public final View anchorBorderBlack;

  @NonNull
  public final View anchorBorderBlue;

  @NonNull
  public final View anchorBorderCyan;

  @NonNull
  public final View anchorBorderGreen;

  @NonNull
  public final View anchorBorderNone;

  @NonNull
  public final View anchorBorderOrange;

  @NonNull
  public final View anchorBorderPink;

  @NonNull
  public final View anchorBorderPurple;

  @NonNull
  public final View anchorBorderShuffle;

  @NonNull
  public final View anchorBorderWhite;

  @NonNull
  public final View anchorBorderYellow;

  /**
   * Fourteen ImageView references with the badge prefix, one for each suffix of the anchor set.
   */
  @NonNull
  public final ImageView badgeBgBlack;

  @NonNull
  public final ImageView badgeBgTransparent;

  @NonNull
  public final ImageView badgeBgWhite;

  @NonNull
  public final ImageView badgeBorderBlack;

  @NonNull
  public final ImageView badgeBorderBlue;

  @NonNull
  public final ImageView badgeBorderCyan;

  @NonNull
  public final ImageView badgeBorderGreen;

  @NonNull
  public final ImageView badgeBorderNone;

  @NonNull
  public final ImageView badgeBorderOrange;

  @NonNull
  public final ImageView badgeBorderPink;

  @NonNull
  public final ImageView badgeBorderPurple;

  @NonNull
  public final ImageView badgeBorderShuffle;

  @NonNull
  public final ImageView badgeBorderWhite;

  @NonNull
  public final ImageView badgeBorderYellow;

  /**
   * Fourteen ConstraintLayout references with the opt prefix, again one for each suffix of the
   * anchor set.
   */
  @NonNull
  public final ConstraintLayout optBgBlack;

  @NonNull
  public final ConstraintLayout optBgTransparent;

  @NonNull
  public final ConstraintLayout optBgWhite;

  @NonNull
  public final ConstraintLayout optBorderBlack;

  @NonNull
  public final ConstraintLayout optBorderBlue;

  @NonNull
  public final ConstraintLayout optBorderCyan;

  @NonNull
  public final ConstraintLayout optBorderGreen;

  @NonNull
  public final ConstraintLayout optBorderNone;

  @NonNull
  public final ConstraintLayout optBorderOrange;

  @NonNull
  public final ConstraintLayout optBorderPink;

  @NonNull
  public final ConstraintLayout optBorderPurple;

  @NonNull
  public final ConstraintLayout optBorderShuffle;

  @NonNull
  public final ConstraintLayout optBorderWhite;

  @NonNull
  public final ConstraintLayout optBorderYellow;

  /**
   * The swatch set drops the Border part of the name (swatchBlack rather than swatchBorderBlack)
   * and mixes view types, so any change to the layout must keep each id's view class in step with
   * the field declared here.
   */
  @NonNull
  public final View swatchBgBlack;

  /**
   * Unlike its swatch neighbours this one is an ImageView, the same type as badgeBgTransparent.
   */
  @NonNull
  public final ImageView swatchBgTransparent;

  @NonNull
  public final View swatchBgWhite;

  @NonNull
  public final View swatchBlack;

  @NonNull
  public final View swatchBlue;

  @NonNull
  public final View swatchCyan;

  @NonNull
  public final View swatchGreen;

  /**
   * A FrameLayout, as is swatchShuffle; of the other twelve swatch fields, eleven are plain View
   * and swatchBgTransparent is an ImageView.
   */
  @NonNull
  public final FrameLayout swatchNone;

  @NonNull
  public final View swatchOrange;

  @NonNull
  public final View swatchPink;

  @NonNull
  public final View swatchPurple;

  /**
   * Second FrameLayout of the swatch set; bind looks it up with that type.
   */
  @NonNull
  public final FrameLayout swatchShuffle;

  @NonNull
  public final View swatchWhite;

  @NonNull
  public final View swatchYellow;

  /**
   * Private, so bind is the only caller, and it gets here only after every lookup returned
   * non-null. Parameters follow the root in alphabetical order of name, and bind's call must match
   * that order exactly: many neighbouring parameters share the type View, so two swapped arguments
   * would still compile.
   */
  private PopupInstSqcBorderBinding(@NonNull LinearLayout rootView, @NonNull View anchorBgBlack,
      @NonNull View anchorBgTransparent, @NonNull View anchorBgWhite,
      @NonNull View anchorBorderBlack, @NonNull View anchorBorderBlue,
      @NonNull View anchorBorderCyan, @NonNull View anchorBorderGreen,
      @NonNull View anchorBorderNone, @NonNull View anchorBorderOrange,
      @NonNull View anchorBorderPink, @NonNull View anchorBorderPurple,
      @NonNull View anchorBorderShuffle, @NonNull View anchorBorderWhite,
      @NonNull View anchorBorderYellow, @NonNull ImageView badgeBgBlack,
      @NonNull ImageView badgeBgTransparent, @NonNull ImageView badgeBgWhite,
      @NonNull ImageView badgeBorderBlack, @NonNull ImageView badgeBorderBlue,
      @NonNull ImageView badgeBorderCyan, @NonNull ImageView badgeBorderGreen,
      @NonNull ImageView badgeBorderNone, @NonNull ImageView badgeBorderOrange,
      @NonNull ImageView badgeBorderPink, @NonNull ImageView badgeBorderPurple,
      @NonNull ImageView badgeBorderShuffle, @NonNull ImageView badgeBorderWhite,
      @NonNull ImageView badgeBorderYellow, @NonNull ConstraintLayout optBgBlack,
      @NonNull ConstraintLayout optBgTransparent, @NonNull ConstraintLayout optBgWhite,
      @NonNull ConstraintLayout optBorderBlack, @NonNull ConstraintLayout optBorderBlue,
      @NonNull ConstraintLayout optBorderCyan, @NonNull ConstraintLayout optBorderGreen,
      @NonNull ConstraintLayout optBorderNone, @NonNull ConstraintLayout optBorderOrange,
      @NonNull ConstraintLayout optBorderPink, @NonNull ConstraintLayout optBorderPurple,
      @NonNull ConstraintLayout optBorderShuffle, @NonNull ConstraintLayout optBorderWhite,
      @NonNull ConstraintLayout optBorderYellow, @NonNull View swatchBgBlack,
      @NonNull ImageView swatchBgTransparent, @NonNull View swatchBgWhite,
      @NonNull View swatchBlack, @NonNull View swatchBlue, @NonNull View swatchCyan,
      @NonNull View swatchGreen, @NonNull FrameLayout swatchNone, @NonNull View swatchOrange,
      @NonNull View swatchPink, @NonNull View swatchPurple, @NonNull FrameLayout swatchShuffle,
      @NonNull View swatchWhite, @NonNull View swatchYellow) {
    // Plain assignments with no checks; the non-null guarantee rests entirely on bind.
    this.rootView = rootView;
    this.anchorBgBlack = anchorBgBlack;
    this.anchorBgTransparent = anchorBgTransparent;
    this.anchorBgWhite = anchorBgWhite;
    this.anchorBorderBlack = anchorBorderBlack;
    this.anchorBorderBlue = anchorBorderBlue;
    this.anchorBorderCyan = anchorBorderCyan;
    this.anchorBorderGreen = anchorBorderGreen;
    this.anchorBorderNone = anchorBorderNone;
    this.anchorBorderOrange = anchorBorderOrange;
    this.anchorBorderPink = anchorBorderPink;
    this.anchorBorderPurple = anchorBorderPurple;
    this.anchorBorderShuffle = anchorBorderShuffle;
    this.anchorBorderWhite = anchorBorderWhite;
    this.anchorBorderYellow = anchorBorderYellow;
    this.badgeBgBlack = badgeBgBlack;
    this.badgeBgTransparent = badgeBgTransparent;
    this.badgeBgWhite = badgeBgWhite;
    this.badgeBorderBlack = badgeBorderBlack;
    this.badgeBorderBlue = badgeBorderBlue;
    this.badgeBorderCyan = badgeBorderCyan;
    this.badgeBorderGreen = badgeBorderGreen;
    this.badgeBorderNone = badgeBorderNone;
    this.badgeBorderOrange = badgeBorderOrange;
    this.badgeBorderPink = badgeBorderPink;
    this.badgeBorderPurple = badgeBorderPurple;
    this.badgeBorderShuffle = badgeBorderShuffle;
    this.badgeBorderWhite = badgeBorderWhite;
    this.badgeBorderYellow = badgeBorderYellow;
    this.optBgBlack = optBgBlack;
    this.optBgTransparent = optBgTransparent;
    this.optBgWhite = optBgWhite;
    this.optBorderBlack = optBorderBlack;
    this.optBorderBlue = optBorderBlue;
    this.optBorderCyan = optBorderCyan;
    this.optBorderGreen = optBorderGreen;
    this.optBorderNone = optBorderNone;
    this.optBorderOrange = optBorderOrange;
    this.optBorderPink = optBorderPink;
    this.optBorderPurple = optBorderPurple;
    this.optBorderShuffle = optBorderShuffle;
    this.optBorderWhite = optBorderWhite;
    this.optBorderYellow = optBorderYellow;
    this.swatchBgBlack = swatchBgBlack;
    this.swatchBgTransparent = swatchBgTransparent;
    this.swatchBgWhite = swatchBgWhite;
    this.swatchBlack = swatchBlack;
    this.swatchBlue = swatchBlue;
    this.swatchCyan = swatchCyan;
    this.swatchGreen = swatchGreen;
    this.swatchNone = swatchNone;
    this.swatchOrange = swatchOrange;
    this.swatchPink = swatchPink;
    this.swatchPurple = swatchPurple;
    this.swatchShuffle = swatchShuffle;
    this.swatchWhite = swatchWhite;
    this.swatchYellow = swatchYellow;
  }

  /**
   * Narrows ViewBinding's View return type to LinearLayout, so callers need no cast to use the
   * root as a LinearLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent; with a null root the inflater has no parent to build layout params
   * from, so the params written on the XML root are not created at this point.
   */
  @NonNull
  public static PopupInstSqcBorderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupInstSqcBorderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed to the inflater, so parent serves only to build the root's layout
    // params; the explicit addView below does any attaching, and attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.popup_inst_sqc_border, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate overloads end here, so a freshly inflated root gets the same checks as a root
    // that a caller hands to bind directly.
    return bind(root);
  }

  /**
   * Accepts any view the caller already holds. Each ViewBindings.findChildViewById call searches
   * the root's children and their descendants but not the root itself. Each result goes into a
   * typed local, so the field's declared type is enforced at the moment of lookup.
   */
  @NonNull
  public static PopupInstSqcBorderBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first view that is missing.
    int id;
    // The block's last statement returns, so the code after the block runs only through a break,
    // with id holding the id that failed. Example: if anchorBgBlack is found but
    // anchorBgTransparent is not, id ends as R.id.anchorBgTransparent and the message names that
    // view, even when later ids are also missing.
    missingId: {
      // Ids are tried in the constructor's parameter order, which decides which missing view gets
      // reported when several are absent.
      id = R.id.anchorBgBlack;
      View anchorBgBlack = ViewBindings.findChildViewById(rootView, id);
      // findChildViewById returns null rather than throwing when no descendant has the id, and
      // each of these tests relies on that.
      if (anchorBgBlack == null) {
        break missingId;
      }

      id = R.id.anchorBgTransparent;
      View anchorBgTransparent = ViewBindings.findChildViewById(rootView, id);
      if (anchorBgTransparent == null) {
        break missingId;
      }

      id = R.id.anchorBgWhite;
      View anchorBgWhite = ViewBindings.findChildViewById(rootView, id);
      if (anchorBgWhite == null) {
        break missingId;
      }

      id = R.id.anchorBorderBlack;
      View anchorBorderBlack = ViewBindings.findChildViewById(rootView, id);
      if (anchorBorderBlack == null) {
        break missingId;
      }

      id = R.id.anchorBorderBlue;
      View anchorBorderBlue = ViewBindings.findChildViewById(rootView, id);
      if (anchorBorderBlue == null) {
        break missingId;
      }

      id = R.id.anchorBorderCyan;
      View anchorBorderCyan = ViewBindings.findChildViewById(rootView, id);
      if (anchorBorderCyan == null) {
        break missingId;
      }

      id = R.id.anchorBorderGreen;
      View anchorBorderGreen = ViewBindings.findChildViewById(rootView, id);
      if (anchorBorderGreen == null) {
        break missingId;
      }

      id = R.id.anchorBorderNone;
      View anchorBorderNone = ViewBindings.findChildViewById(rootView, id);
      if (anchorBorderNone == null) {
        break missingId;
      }

      id = R.id.anchorBorderOrange;
      View anchorBorderOrange = ViewBindings.findChildViewById(rootView, id);
      if (anchorBorderOrange == null) {
        break missingId;
      }

      id = R.id.anchorBorderPink;
      View anchorBorderPink = ViewBindings.findChildViewById(rootView, id);
      if (anchorBorderPink == null) {
        break missingId;
      }

      id = R.id.anchorBorderPurple;
      View anchorBorderPurple = ViewBindings.findChildViewById(rootView, id);
      if (anchorBorderPurple == null) {
        break missingId;
      }

      id = R.id.anchorBorderShuffle;
      View anchorBorderShuffle = ViewBindings.findChildViewById(rootView, id);
      if (anchorBorderShuffle == null) {
        break missingId;
      }

      id = R.id.anchorBorderWhite;
      View anchorBorderWhite = ViewBindings.findChildViewById(rootView, id);
      if (anchorBorderWhite == null) {
        break missingId;
      }

      id = R.id.anchorBorderYellow;
      View anchorBorderYellow = ViewBindings.findChildViewById(rootView, id);
      if (anchorBorderYellow == null) {
        break missingId;
      }

      // From here the results go into ImageView locals, so a view of another class under a badge
      // id fails with ClassCastException instead of taking the missing-view path.
      id = R.id.badgeBgBlack;
      ImageView badgeBgBlack = ViewBindings.findChildViewById(rootView, id);
      if (badgeBgBlack == null) {
        break missingId;
      }

      id = R.id.badgeBgTransparent;
      ImageView badgeBgTransparent = ViewBindings.findChildViewById(rootView, id);
      if (badgeBgTransparent == null) {
        break missingId;
      }

      id = R.id.badgeBgWhite;
      ImageView badgeBgWhite = ViewBindings.findChildViewById(rootView, id);
      if (badgeBgWhite == null) {
        break missingId;
      }

      id = R.id.badgeBorderBlack;
      ImageView badgeBorderBlack = ViewBindings.findChildViewById(rootView, id);
      if (badgeBorderBlack == null) {
        break missingId;
      }

      id = R.id.badgeBorderBlue;
      ImageView badgeBorderBlue = ViewBindings.findChildViewById(rootView, id);
      if (badgeBorderBlue == null) {
        break missingId;
      }

      id = R.id.badgeBorderCyan;
      ImageView badgeBorderCyan = ViewBindings.findChildViewById(rootView, id);
      if (badgeBorderCyan == null) {
        break missingId;
      }

      id = R.id.badgeBorderGreen;
      ImageView badgeBorderGreen = ViewBindings.findChildViewById(rootView, id);
      if (badgeBorderGreen == null) {
        break missingId;
      }

      id = R.id.badgeBorderNone;
      ImageView badgeBorderNone = ViewBindings.findChildViewById(rootView, id);
      if (badgeBorderNone == null) {
        break missingId;
      }

      id = R.id.badgeBorderOrange;
      ImageView badgeBorderOrange = ViewBindings.findChildViewById(rootView, id);
      if (badgeBorderOrange == null) {
        break missingId;
      }

      id = R.id.badgeBorderPink;
      ImageView badgeBorderPink = ViewBindings.findChildViewById(rootView, id);
      if (badgeBorderPink == null) {
        break missingId;
      }

      id = R.id.badgeBorderPurple;
      ImageView badgeBorderPurple = ViewBindings.findChildViewById(rootView, id);
      if (badgeBorderPurple == null) {
        break missingId;
      }

      id = R.id.badgeBorderShuffle;
      ImageView badgeBorderShuffle = ViewBindings.findChildViewById(rootView, id);
      if (badgeBorderShuffle == null) {
        break missingId;
      }

      id = R.id.badgeBorderWhite;
      ImageView badgeBorderWhite = ViewBindings.findChildViewById(rootView, id);
      if (badgeBorderWhite == null) {
        break missingId;
      }

      id = R.id.badgeBorderYellow;
      ImageView badgeBorderYellow = ViewBindings.findChildViewById(rootView, id);
      if (badgeBorderYellow == null) {
        break missingId;
      }

      // Same pattern for the opt set: a missing id breaks out, and a view that is not a
      // ConstraintLayout fails at the implicit cast.
      id = R.id.optBgBlack;
      ConstraintLayout optBgBlack = ViewBindings.findChildViewById(rootView, id);
      if (optBgBlack == null) {
        break missingId;
      }

      id = R.id.optBgTransparent;
      ConstraintLayout optBgTransparent = ViewBindings.findChildViewById(rootView, id);
      if (optBgTransparent == null) {
        break missingId;
      }

      id = R.id.optBgWhite;
      ConstraintLayout optBgWhite = ViewBindings.findChildViewById(rootView, id);
      if (optBgWhite == null) {
        break missingId;
      }

      id = R.id.optBorderBlack;
      ConstraintLayout optBorderBlack = ViewBindings.findChildViewById(rootView, id);
      if (optBorderBlack == null) {
        break missingId;
      }

      id = R.id.optBorderBlue;
      ConstraintLayout optBorderBlue = ViewBindings.findChildViewById(rootView, id);
      if (optBorderBlue == null) {
        break missingId;
      }

      id = R.id.optBorderCyan;
      ConstraintLayout optBorderCyan = ViewBindings.findChildViewById(rootView, id);
      if (optBorderCyan == null) {
        break missingId;
      }

      id = R.id.optBorderGreen;
      ConstraintLayout optBorderGreen = ViewBindings.findChildViewById(rootView, id);
      if (optBorderGreen == null) {
        break missingId;
      }

      id = R.id.optBorderNone;
      ConstraintLayout optBorderNone = ViewBindings.findChildViewById(rootView, id);
      if (optBorderNone == null) {
        break missingId;
      }

      id = R.id.optBorderOrange;
      ConstraintLayout optBorderOrange = ViewBindings.findChildViewById(rootView, id);
      if (optBorderOrange == null) {
        break missingId;
      }

      id = R.id.optBorderPink;
      ConstraintLayout optBorderPink = ViewBindings.findChildViewById(rootView, id);
      if (optBorderPink == null) {
        break missingId;
      }

      id = R.id.optBorderPurple;
      ConstraintLayout optBorderPurple = ViewBindings.findChildViewById(rootView, id);
      if (optBorderPurple == null) {
        break missingId;
      }

      id = R.id.optBorderShuffle;
      ConstraintLayout optBorderShuffle = ViewBindings.findChildViewById(rootView, id);
      if (optBorderShuffle == null) {
        break missingId;
      }

      id = R.id.optBorderWhite;
      ConstraintLayout optBorderWhite = ViewBindings.findChildViewById(rootView, id);
      if (optBorderWhite == null) {
        break missingId;
      }

      id = R.id.optBorderYellow;
      ConstraintLayout optBorderYellow = ViewBindings.findChildViewById(rootView, id);
      if (optBorderYellow == null) {
        break missingId;
      }

      // Swatch lookups use the mixed types of their fields: most accept any View, and
      // swatchBgTransparent, swatchNone and swatchShuffle demand ImageView or FrameLayout.
      id = R.id.swatchBgBlack;
      View swatchBgBlack = ViewBindings.findChildViewById(rootView, id);
      if (swatchBgBlack == null) {
        break missingId;
      }

      id = R.id.swatchBgTransparent;
      ImageView swatchBgTransparent = ViewBindings.findChildViewById(rootView, id);
      if (swatchBgTransparent == null) {
        break missingId;
      }

      id = R.id.swatchBgWhite;
      View swatchBgWhite = ViewBindings.findChildViewById(rootView, id);
      if (swatchBgWhite == null) {
        break missingId;
      }

      id = R.id.swatchBlack;
      View swatchBlack = ViewBindings.findChildViewById(rootView, id);
      if (swatchBlack == null) {
        break missingId;
      }

      id = R.id.swatchBlue;
      View swatchBlue = ViewBindings.findChildViewById(rootView, id);
      if (swatchBlue == null) {
        break missingId;
      }

      id = R.id.swatchCyan;
      View swatchCyan = ViewBindings.findChildViewById(rootView, id);
      if (swatchCyan == null) {
        break missingId;
      }

      id = R.id.swatchGreen;
      View swatchGreen = ViewBindings.findChildViewById(rootView, id);
      if (swatchGreen == null) {
        break missingId;
      }

      id = R.id.swatchNone;
      FrameLayout swatchNone = ViewBindings.findChildViewById(rootView, id);
      if (swatchNone == null) {
        break missingId;
      }

      id = R.id.swatchOrange;
      View swatchOrange = ViewBindings.findChildViewById(rootView, id);
      if (swatchOrange == null) {
        break missingId;
      }

      id = R.id.swatchPink;
      View swatchPink = ViewBindings.findChildViewById(rootView, id);
      if (swatchPink == null) {
        break missingId;
      }

      id = R.id.swatchPurple;
      View swatchPurple = ViewBindings.findChildViewById(rootView, id);
      if (swatchPurple == null) {
        break missingId;
      }

      id = R.id.swatchShuffle;
      FrameLayout swatchShuffle = ViewBindings.findChildViewById(rootView, id);
      if (swatchShuffle == null) {
        break missingId;
      }

      id = R.id.swatchWhite;
      View swatchWhite = ViewBindings.findChildViewById(rootView, id);
      if (swatchWhite == null) {
        break missingId;
      }

      id = R.id.swatchYellow;
      View swatchYellow = ViewBindings.findChildViewById(rootView, id);
      if (swatchYellow == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all lookups, so a root of another type passes
      // every lookup and then fails here with ClassCastException rather than with a missing-view
      // error.
      return new PopupInstSqcBorderBinding((LinearLayout) rootView, anchorBgBlack,
          anchorBgTransparent, anchorBgWhite, anchorBorderBlack, anchorBorderBlue,
          anchorBorderCyan, anchorBorderGreen, anchorBorderNone, anchorBorderOrange,
          anchorBorderPink, anchorBorderPurple, anchorBorderShuffle, anchorBorderWhite,
          anchorBorderYellow, badgeBgBlack, badgeBgTransparent, badgeBgWhite, badgeBorderBlack,
          badgeBorderBlue, badgeBorderCyan, badgeBorderGreen, badgeBorderNone, badgeBorderOrange,
          badgeBorderPink, badgeBorderPurple, badgeBorderShuffle, badgeBorderWhite,
          badgeBorderYellow, optBgBlack, optBgTransparent, optBgWhite, optBorderBlack, optBorderBlue,
          optBorderCyan, optBorderGreen, optBorderNone, optBorderOrange, optBorderPink,
          optBorderPurple, optBorderShuffle, optBorderWhite, optBorderYellow, swatchBgBlack,
          swatchBgTransparent, swatchBgWhite, swatchBlack, swatchBlue, swatchCyan, swatchGreen,
          swatchNone, swatchOrange, swatchPink, swatchPurple, swatchShuffle, swatchWhite,
          swatchYellow);
    }
    // getResourceName turns the numeric id into a readable form such as com.melretra.ccd:id/swatchNone,
    // so the message names the missing view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException even though nothing was dereferenced, so code
    // that wants to catch a layout mismatch from bind or inflate must catch this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
