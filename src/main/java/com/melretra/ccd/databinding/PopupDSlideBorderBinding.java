/*
 * Gives typed, non-null access to the children of the popup_d_slide_border layout so callers avoid
 * repeated id lookups. Either inflate overload inflates that layout and hands its root to bind,
 * which looks up forty-four children by id in a fixed order and passes them, with the root cast to
 * LinearLayout, to the private constructor. The children form four groups of eleven, prefixed
 * anchor, badge, opt and swatch, each with the suffixes BgBlack, BgTransparent, BgWhite and
 * Border1 through Border8. If any child is absent, bind throws instead of returning a partly
 * filled binding.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

/**
 * Instances come only from bind, because the constructor is private, and every field is set once
 * bind returns.
 */
public final class PopupDSlideBorderBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and reached through getRoot; bind casts the given view to
   * LinearLayout before construction, so a root of another type fails there.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The eleven anchor fields are typed as plain View, so only View methods are available on them
   * without a cast.
   */
  @NonNull
  public final View anchorBgBlack;

  @NonNull
  public final View anchorBgTransparent;

  @NonNull
  public final View anchorBgWhite;

  @NonNull
  public final View anchorBorder1;

  @NonNull
  public final View anchorBorder2;

  @NonNull
  public final View anchorBorder3;

  @NonNull
  public final View anchorBorder4;

  @NonNull
  public final View anchorBorder5;

  @NonNull
  public final View anchorBorder6;

  @NonNull
  public final View anchorBorder7;

  @NonNull
  public final View anchorBorder8;

  /**
   * The eleven badge fields are ImageView and are filled only after all anchor lookups in bind
   * have succeeded.
   */
  @NonNull
  public final ImageView badgeBgBlack;

  @NonNull
  public final ImageView badgeBgTransparent;

  @NonNull
  public final ImageView badgeBgWhite;

  @NonNull
  public final ImageView badgeBorder1;

  @NonNull
  public final ImageView badgeBorder2;

  @NonNull
  public final ImageView badgeBorder3;

  @NonNull
  public final ImageView badgeBorder4;

  @NonNull
  public final ImageView badgeBorder5;

  @NonNull
  public final ImageView badgeBorder6;

  @NonNull
  public final ImageView badgeBorder7;

  @NonNull
  public final ImageView badgeBorder8;

  /**
   * The eleven opt fields are ConstraintLayout, the only container type declared among the bound
   * fields.
   */
  @NonNull
  public final ConstraintLayout optBgBlack;

  @NonNull
  public final ConstraintLayout optBgTransparent;

  @NonNull
  public final ConstraintLayout optBgWhite;

  @NonNull
  public final ConstraintLayout optBorder1;

  @NonNull
  public final ConstraintLayout optBorder2;

  @NonNull
  public final ConstraintLayout optBorder3;

  @NonNull
  public final ConstraintLayout optBorder4;

  @NonNull
  public final ConstraintLayout optBorder5;

  @NonNull
  public final ConstraintLayout optBorder6;

  @NonNull
  public final ConstraintLayout optBorder7;

  @NonNull
  public final ConstraintLayout optBorder8;

  /**
   * Within the swatch group the types differ: swatchBgBlack and swatchBgWhite are plain View,
   * while swatchBgTransparent and the eight border swatches are ImageView. Changing one of these
   * types means changing the field, the constructor parameter and the local in bind together.
   */
  @NonNull
  public final View swatchBgBlack;

  @NonNull
  public final ImageView swatchBgTransparent;

  @NonNull
  public final View swatchBgWhite;

  @NonNull
  public final ImageView swatchBorder1;

  @NonNull
  public final ImageView swatchBorder2;

  @NonNull
  public final ImageView swatchBorder3;

  @NonNull
  public final ImageView swatchBorder4;

  @NonNull
  public final ImageView swatchBorder5;

  @NonNull
  public final ImageView swatchBorder6;

  @NonNull
  public final ImageView swatchBorder7;

  @NonNull
  public final ImageView swatchBorder8;

  /**
   * Parameters follow bind's lookup order, root first. Because long runs of parameters share a
   * type, swapping two arguments of the same type still compiles and assigns the wrong view to a
   * field, so the call in bind must list them in exactly this order.
   */
  private PopupDSlideBorderBinding(@NonNull LinearLayout rootView, @NonNull View anchorBgBlack,
      @NonNull View anchorBgTransparent, @NonNull View anchorBgWhite,
      @NonNull View anchorBorder1, @NonNull View anchorBorder2, @NonNull View anchorBorder3,
      @NonNull View anchorBorder4, @NonNull View anchorBorder5, @NonNull View anchorBorder6,
      @NonNull View anchorBorder7, @NonNull View anchorBorder8, @NonNull ImageView badgeBgBlack,
      @NonNull ImageView badgeBgTransparent, @NonNull ImageView badgeBgWhite,
      @NonNull ImageView badgeBorder1, @NonNull ImageView badgeBorder2,
      @NonNull ImageView badgeBorder3, @NonNull ImageView badgeBorder4,
      @NonNull ImageView badgeBorder5, @NonNull ImageView badgeBorder6,
      @NonNull ImageView badgeBorder7, @NonNull ImageView badgeBorder8,
      @NonNull ConstraintLayout optBgBlack, @NonNull ConstraintLayout optBgTransparent,
      @NonNull ConstraintLayout optBgWhite, @NonNull ConstraintLayout optBorder1,
      @NonNull ConstraintLayout optBorder2, @NonNull ConstraintLayout optBorder3,
      @NonNull ConstraintLayout optBorder4, @NonNull ConstraintLayout optBorder5,
      @NonNull ConstraintLayout optBorder6, @NonNull ConstraintLayout optBorder7,
      @NonNull ConstraintLayout optBorder8, @NonNull View swatchBgBlack,
      @NonNull ImageView swatchBgTransparent, @NonNull View swatchBgWhite,
      @NonNull ImageView swatchBorder1, @NonNull ImageView swatchBorder2,
      @NonNull ImageView swatchBorder3, @NonNull ImageView swatchBorder4,
      @NonNull ImageView swatchBorder5, @NonNull ImageView swatchBorder6,
      @NonNull ImageView swatchBorder7, @NonNull ImageView swatchBorder8) {
    // Every field is final and assigned only here, so a binding keeps pointing at the views bind
    // found for its whole life.
    this.rootView = rootView;
    this.anchorBgBlack = anchorBgBlack;
    this.anchorBgTransparent = anchorBgTransparent;
    this.anchorBgWhite = anchorBgWhite;
    this.anchorBorder1 = anchorBorder1;
    this.anchorBorder2 = anchorBorder2;
    this.anchorBorder3 = anchorBorder3;
    this.anchorBorder4 = anchorBorder4;
    this.anchorBorder5 = anchorBorder5;
    this.anchorBorder6 = anchorBorder6;
    this.anchorBorder7 = anchorBorder7;
    this.anchorBorder8 = anchorBorder8;
    this.badgeBgBlack = badgeBgBlack;
    this.badgeBgTransparent = badgeBgTransparent;
    this.badgeBgWhite = badgeBgWhite;
    this.badgeBorder1 = badgeBorder1;
    this.badgeBorder2 = badgeBorder2;
    this.badgeBorder3 = badgeBorder3;
    this.badgeBorder4 = badgeBorder4;
    this.badgeBorder5 = badgeBorder5;
    this.badgeBorder6 = badgeBorder6;
    this.badgeBorder7 = badgeBorder7;
    this.badgeBorder8 = badgeBorder8;
    this.optBgBlack = optBgBlack;
    this.optBgTransparent = optBgTransparent;
    this.optBgWhite = optBgWhite;
    this.optBorder1 = optBorder1;
    this.optBorder2 = optBorder2;
    this.optBorder3 = optBorder3;
    this.optBorder4 = optBorder4;
    this.optBorder5 = optBorder5;
    this.optBorder6 = optBorder6;
    this.optBorder7 = optBorder7;
    this.optBorder8 = optBorder8;
    this.swatchBgBlack = swatchBgBlack;
    this.swatchBgTransparent = swatchBgTransparent;
    this.swatchBgWhite = swatchBgWhite;
    this.swatchBorder1 = swatchBorder1;
    this.swatchBorder2 = swatchBorder2;
    this.swatchBorder3 = swatchBorder3;
    this.swatchBorder4 = swatchBorder4;
    this.swatchBorder5 = swatchBorder5;
    this.swatchBorder6 = swatchBorder6;
    this.swatchBorder7 = swatchBorder7;
    this.swatchBorder8 = swatchBorder8;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, so callers can use LinearLayout methods
   * on the root without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes have no container to build layout
   * params from, and the result is left detached for the caller to add.
   */
  @NonNull
  public static PopupDSlideBorderBinding inflate(@NonNull LayoutInflater inflater) {
    // With attachToParent false the addView branch is skipped, so the null parent is not
    // dereferenced.
    return inflate(inflater, null, false);
  }

  /**
   * Passing true for attachToParent requires a non-null parent, because addView is then called on
   * it directly.
   */
  @NonNull
  public static PopupDSlideBorderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the layout's own root rather than parent; parent, when
    // given, is only used to build layout params for that root.
    View root = inflater.inflate(R.layout.popup_d_slide_border, parent, false);
    if (attachToParent) {
      // Attaching by hand after inflation keeps root as the LinearLayout that bind must cast.
      parent.addView(root);
    }
    // Binding runs after any attach, so when a child is missing the exception is thrown with root
    // already added to parent.
    return bind(root);
  }

  /**
   * Does no inflation, so it can wrap any view tree already built from this layout; the
   * requirements are a LinearLayout root and all forty-four ids present below it.
   */
  @NonNull
  public static PopupDSlideBorderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // The labeled block lets every failed lookup jump to the error at the end with id still
    // holding the failing resource, while success returns from inside the block and never reaches
    // the throw. For example, if badgeBorder3 is absent, the eleven anchor lookups and the first
    // five badge lookups pass, id holds R.id.badgeBorder3, and the break lands on the
    // resource-name lookup.
    missingId: {
      id = R.id.anchorBgBlack;
      // findChildViewById searches each child of rootView and that child's descendants, not
      // rootView itself, and returns null when nothing matches; its generic result takes the type
      // of the local it is assigned to.
      View anchorBgBlack = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.anchorBorder1;
      View anchorBorder1 = ViewBindings.findChildViewById(rootView, id);
      if (anchorBorder1 == null) {
        break missingId;
      }

      id = R.id.anchorBorder2;
      View anchorBorder2 = ViewBindings.findChildViewById(rootView, id);
      if (anchorBorder2 == null) {
        break missingId;
      }

      id = R.id.anchorBorder3;
      View anchorBorder3 = ViewBindings.findChildViewById(rootView, id);
      if (anchorBorder3 == null) {
        break missingId;
      }

      id = R.id.anchorBorder4;
      View anchorBorder4 = ViewBindings.findChildViewById(rootView, id);
      if (anchorBorder4 == null) {
        break missingId;
      }

      id = R.id.anchorBorder5;
      View anchorBorder5 = ViewBindings.findChildViewById(rootView, id);
      if (anchorBorder5 == null) {
        break missingId;
      }

      id = R.id.anchorBorder6;
      View anchorBorder6 = ViewBindings.findChildViewById(rootView, id);
      if (anchorBorder6 == null) {
        break missingId;
      }

      id = R.id.anchorBorder7;
      View anchorBorder7 = ViewBindings.findChildViewById(rootView, id);
      if (anchorBorder7 == null) {
        break missingId;
      }

      id = R.id.anchorBorder8;
      View anchorBorder8 = ViewBindings.findChildViewById(rootView, id);
      if (anchorBorder8 == null) {
        break missingId;
      }

      id = R.id.badgeBgBlack;
      // Assigning to an ImageView local inserts a checked cast, so a view that exists under this
      // id but is not an ImageView throws ClassCastException here rather than the missing-view
      // error.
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

      id = R.id.badgeBorder1;
      ImageView badgeBorder1 = ViewBindings.findChildViewById(rootView, id);
      if (badgeBorder1 == null) {
        break missingId;
      }

      id = R.id.badgeBorder2;
      ImageView badgeBorder2 = ViewBindings.findChildViewById(rootView, id);
      if (badgeBorder2 == null) {
        break missingId;
      }

      id = R.id.badgeBorder3;
      ImageView badgeBorder3 = ViewBindings.findChildViewById(rootView, id);
      if (badgeBorder3 == null) {
        break missingId;
      }

      id = R.id.badgeBorder4;
      ImageView badgeBorder4 = ViewBindings.findChildViewById(rootView, id);
      if (badgeBorder4 == null) {
        break missingId;
      }

      id = R.id.badgeBorder5;
      ImageView badgeBorder5 = ViewBindings.findChildViewById(rootView, id);
      if (badgeBorder5 == null) {
        break missingId;
      }

      id = R.id.badgeBorder6;
      ImageView badgeBorder6 = ViewBindings.findChildViewById(rootView, id);
      if (badgeBorder6 == null) {
        break missingId;
      }

      id = R.id.badgeBorder7;
      ImageView badgeBorder7 = ViewBindings.findChildViewById(rootView, id);
      if (badgeBorder7 == null) {
        break missingId;
      }

      id = R.id.badgeBorder8;
      ImageView badgeBorder8 = ViewBindings.findChildViewById(rootView, id);
      if (badgeBorder8 == null) {
        break missingId;
      }

      // From here the lookups switch to ConstraintLayout; a type mismatch again surfaces as
      // ClassCastException, not as a missing id.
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

      id = R.id.optBorder1;
      ConstraintLayout optBorder1 = ViewBindings.findChildViewById(rootView, id);
      if (optBorder1 == null) {
        break missingId;
      }

      id = R.id.optBorder2;
      ConstraintLayout optBorder2 = ViewBindings.findChildViewById(rootView, id);
      if (optBorder2 == null) {
        break missingId;
      }

      id = R.id.optBorder3;
      ConstraintLayout optBorder3 = ViewBindings.findChildViewById(rootView, id);
      if (optBorder3 == null) {
        break missingId;
      }

      id = R.id.optBorder4;
      ConstraintLayout optBorder4 = ViewBindings.findChildViewById(rootView, id);
      if (optBorder4 == null) {
        break missingId;
      }

      id = R.id.optBorder5;
      ConstraintLayout optBorder5 = ViewBindings.findChildViewById(rootView, id);
      if (optBorder5 == null) {
        break missingId;
      }

      id = R.id.optBorder6;
      ConstraintLayout optBorder6 = ViewBindings.findChildViewById(rootView, id);
      if (optBorder6 == null) {
        break missingId;
      }

      id = R.id.optBorder7;
      ConstraintLayout optBorder7 = ViewBindings.findChildViewById(rootView, id);
      if (optBorder7 == null) {
        break missingId;
      }

      id = R.id.optBorder8;
      ConstraintLayout optBorder8 = ViewBindings.findChildViewById(rootView, id);
      if (optBorder8 == null) {
        break missingId;
      }

      // swatchBgBlack, like swatchBgWhite below, is looked up as a plain View, so any view type
      // under its id is accepted.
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

      id = R.id.swatchBorder1;
      ImageView swatchBorder1 = ViewBindings.findChildViewById(rootView, id);
      if (swatchBorder1 == null) {
        break missingId;
      }

      id = R.id.swatchBorder2;
      ImageView swatchBorder2 = ViewBindings.findChildViewById(rootView, id);
      if (swatchBorder2 == null) {
        break missingId;
      }

      id = R.id.swatchBorder3;
      ImageView swatchBorder3 = ViewBindings.findChildViewById(rootView, id);
      if (swatchBorder3 == null) {
        break missingId;
      }

      id = R.id.swatchBorder4;
      ImageView swatchBorder4 = ViewBindings.findChildViewById(rootView, id);
      if (swatchBorder4 == null) {
        break missingId;
      }

      id = R.id.swatchBorder5;
      ImageView swatchBorder5 = ViewBindings.findChildViewById(rootView, id);
      if (swatchBorder5 == null) {
        break missingId;
      }

      id = R.id.swatchBorder6;
      ImageView swatchBorder6 = ViewBindings.findChildViewById(rootView, id);
      if (swatchBorder6 == null) {
        break missingId;
      }

      id = R.id.swatchBorder7;
      ImageView swatchBorder7 = ViewBindings.findChildViewById(rootView, id);
      if (swatchBorder7 == null) {
        break missingId;
      }

      // This is the last check; getting past it means all forty-four children were found and the
      // binding can be built.
      id = R.id.swatchBorder8;
      ImageView swatchBorder8 = ViewBindings.findChildViewById(rootView, id);
      if (swatchBorder8 == null) {
        break missingId;
      }

      // The root is cast only after every child lookup succeeds, so a root that is not a
      // LinearLayout fails with ClassCastException after the lookups, not with a missing-view
      // error.
      return new PopupDSlideBorderBinding((LinearLayout) rootView, anchorBgBlack, anchorBgTransparent,
          anchorBgWhite, anchorBorder1, anchorBorder2, anchorBorder3, anchorBorder4, anchorBorder5,
          anchorBorder6, anchorBorder7, anchorBorder8, badgeBgBlack, badgeBgTransparent, badgeBgWhite,
          badgeBorder1, badgeBorder2, badgeBorder3, badgeBorder4, badgeBorder5, badgeBorder6,
          badgeBorder7, badgeBorder8, optBgBlack, optBgTransparent, optBgWhite, optBorder1, optBorder2,
          optBorder3, optBorder4, optBorder5, optBorder6, optBorder7, optBorder8, swatchBgBlack,
          swatchBgTransparent, swatchBgWhite, swatchBorder1, swatchBorder2, swatchBorder3, swatchBorder4,
          swatchBorder5, swatchBorder6, swatchBorder7, swatchBorder8);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so for an absent
    // optBorder5 the message ends with id/optBorder5.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception signals that a required non-null field could not be filled; the resource name
    // in its message identifies which child was absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
