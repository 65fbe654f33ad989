/*
 * Holds typed references to the views of the elevationview layout: a ConstraintLayout root, two
 * TextViews, a LinearLayout and fifty ImageViews. Callers either inflate the layout through one of
 * the two inflate methods or pass an already-inflated root to bind. Both paths end in bind, which
 * resolves each child by its resource ID and hands them all to the private constructor. A missing
 * child stops the lookups and raises a NullPointerException naming that ID, so an instance exists
 * only when every view was found. All fields are final and set once, so a binding never changes
 * which views it points to.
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
 * Implementing ViewBinding lets code that only knows the interface obtain the root view through
 * getRoot without knowing this concrete layout type.
 */
public final class ElevationviewBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind casts the given root to ConstraintLayout, so a
   * layout whose root is another type fails with ClassCastException rather than with the
   * missing-view error.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * First view bind looks up; if it is absent, the error names elevationText and no other view is
   * checked.
   */
  @NonNull
  public final TextView elevationText;

  /**
   * Not a separate child: bind assigns it the same root object it passes as rootView, so both
   * fields refer to one ConstraintLayout and changes made through either affect the same view.
   */
  @NonNull
  public final ConstraintLayout fatherLayout;

  /**
   * Starts fifty ImageView fields, image1 through image50, declared in text order of their names
   * rather than numeric order, which is also the order in which bind checks them.
   */
  @NonNull
  public final ImageView image1;

  @NonNull
  public final ImageView image10;

  @NonNull
  public final ImageView image11;

  @NonNull
  public final ImageView image12;

  @NonNull
  public final ImageView image13;

  @NonNull
  public final ImageView image14;

  @NonNull
  public final ImageView image15;

  @NonNull
  public final ImageView image16;

  @NonNull
  public final ImageView image17;

  @NonNull
  public final ImageView image18;

  @NonNull
  public final ImageView image19;

  @NonNull
  public final ImageView image2;

  @NonNull
  public final ImageView image20;

  @NonNull
  public final ImageView image21;

  @NonNull
  public final ImageView image22;

  @NonNull
  public final ImageView image23;

  @NonNull
  public final ImageView image24;

  @NonNull
  public final ImageView image25;

  @NonNull
  public final ImageView image26;

  @NonNull
  public final ImageView image27;

  @NonNull
  public final ImageView image28;

  @NonNull
  public final ImageView image29;

  @NonNull
  public final ImageView image3;

  @NonNull
  public final ImageView image30;

  @NonNull
  public final ImageView image31;

  @NonNull
  public final ImageView image32;

  @NonNull
  public final ImageView image33;

  @NonNull
  public final ImageView image34;

  @NonNull
  public final ImageView image35;

  @NonNull
  public final ImageView image36;

  @NonNull
  public final ImageView image37;

  @NonNull
  public final ImageView image38;

  @NonNull
  public final ImageView image39;

  @NonNull
  public final ImageView image4;

  @NonNull
  public final ImageView image40;

  @NonNull
  public final ImageView image41;

  @NonNull
  public final ImageView image42;

  @NonNull
  public final ImageView image43;

  @NonNull
  public final ImageView image44;

  @NonNull
  public final ImageView image45;

  @NonNull
  public final ImageView image46;

  @NonNull
  public final ImageView image47;

  @NonNull
  public final ImageView image48;

  @NonNull
  public final ImageView image49;

  @NonNull
  public final ImageView image5;

  @NonNull
  public final ImageView image50;

  @NonNull
  public final ImageView image6;

  @NonNull
  public final ImageView image7;

  @NonNull
  public final ImageView image8;

  /**
   * Last of the image fields in declaration order even though image50 is numerically highest,
   * because the names sort as text: image6 to image9 follow image50.
   */
  @NonNull
  public final ImageView image9;

  /**
   * Looked up after all fifty images, so a layout missing both an image and locationText reports
   * the image.
   */
  @NonNull
  public final TextView locationText;

  /**
   * Last lookup in bind; reaching it means every earlier view was found.
   */
  @NonNull
  public final LinearLayout scaleLayout;

  /**
   * Private so instances come only from bind, which has already checked each argument for null;
   * the parameter order must match the argument order of the call at the end of bind, since all
   * fifty image parameters share the ImageView type and swapping two would still compile.
   */
  private ElevationviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView elevationText, @NonNull ConstraintLayout fatherLayout,
      @NonNull ImageView image1, @NonNull ImageView image10, @NonNull ImageView image11,
      @NonNull ImageView image12, @NonNull ImageView image13, @NonNull ImageView image14,
      @NonNull ImageView image15, @NonNull ImageView image16, @NonNull ImageView image17,
      @NonNull ImageView image18, @NonNull ImageView image19, @NonNull ImageView image2,
      @NonNull ImageView image20, @NonNull ImageView image21, @NonNull ImageView image22,
      @NonNull ImageView image23, @NonNull ImageView image24, @NonNull ImageView image25,
      @NonNull ImageView image26, @NonNull ImageView image27, @NonNull ImageView image28,
      @NonNull ImageView image29, @NonNull ImageView image3, @NonNull ImageView image30,
      @NonNull ImageView image31, @NonNull ImageView image32, @NonNull ImageView image33,
      @NonNull ImageView image34, @NonNull ImageView image35, @NonNull ImageView image36,
      @NonNull ImageView image37, @NonNull ImageView image38, @NonNull ImageView image39,
      @NonNull ImageView image4, @NonNull ImageView image40, @NonNull ImageView image41,
      @NonNull ImageView image42, @NonNull ImageView image43, @NonNull ImageView image44,
      @NonNull ImageView image45, @NonNull ImageView image46, @NonNull ImageView image47,
      @NonNull ImageView image48, @NonNull ImageView image49, @NonNull ImageView image5,
      @NonNull ImageView image50, @NonNull ImageView image6, @NonNull ImageView image7,
      @NonNull ImageView image8, @NonNull ImageView image9, @NonNull TextView locationText,
      @NonNull LinearLayout scaleLayout) {
    // Plain field assignments; no view is read or modified here.
    this.rootView = rootView;
    this.elevationText = elevationText;
    this.fatherLayout = fatherLayout;
    this.image1 = image1;
    this.image10 = image10;
    this.image11 = image11;
    this.image12 = image12;
    this.image13 = image13;
    this.image14 = image14;
    this.image15 = image15;
    this.image16 = image16;
    this.image17 = image17;
    this.image18 = image18;
    this.image19 = image19;
    this.image2 = image2;
    this.image20 = image20;
    this.image21 = image21;
    this.image22 = image22;
    this.image23 = image23;
    this.image24 = image24;
    this.image25 = image25;
    this.image26 = image26;
    this.image27 = image27;
    this.image28 = image28;
    this.image29 = image29;
    this.image3 = image3;
    this.image30 = image30;
    this.image31 = image31;
    this.image32 = image32;
    this.image33 = image33;
    this.image34 = image34;
    this.image35 = image35;
    this.image36 = image36;
    this.image37 = image37;
    this.image38 = image38;
    this.image39 = image39;
    this.image4 = image4;
    this.image40 = image40;
    this.image41 = image41;
    this.image42 = image42;
    this.image43 = image43;
    this.image44 = image44;
    this.image45 = image45;
    this.image46 = image46;
    this.image47 = image47;
    this.image48 = image48;
    this.image49 = image49;
    this.image5 = image5;
    this.image50 = image50;
    this.image6 = image6;
    this.image7 = image7;
    this.image8 = image8;
    this.image9 = image9;
    this.locationText = locationText;
    this.scaleLayout = scaleLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object as fatherLayout, since bind passes the root for both.
    return rootView;
  }

  /**
   * With no parent, the root is inflated without layout params from a container and is not
   * attached, so the caller must add it to a hierarchy itself.
   */
  @NonNull
  public static ElevationviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent is dereferenced, so parent must be non-null in that case.
   */
  @NonNull
  public static ElevationviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for the root
    // from parent without adding it; the separate addView then attaches it, so bind always
    // receives the inflated root rather than the parent that inflate returns when it attaches.
    View root = inflater.inflate(R.layout.elevationview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If an expected ID is absent, bind throws here even though root has already been added to
    // parent above.
    return bind(root);
  }

  /**
   * Accepts any already-inflated root; rootView must be a ConstraintLayout and must contain every
   * ID listed below as a descendant of the declared view type.
   */
  @NonNull
  public static ElevationviewBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported.
    int id;
    // Each failed lookup breaks out of this block with id still holding the ID just tried, so the
    // code after the block knows which view was missing; the successful path returns from inside
    // and never reaches that code.
    missingId: {
      id = R.id.elevationText;
      // A null result is the only signal of a missing view; a view that has the right ID but a
      // different type fails with ClassCastException on this assignment instead.
      TextView elevationText = ViewBindings.findChildViewById(rootView, id);
      if (elevationText == null) {
        break missingId;
      }

      // The cast happens after the elevationText check, so a root of the wrong type is detected
      // only once elevationText has been found; the constructor call casts the same root again for
      // rootView.
      ConstraintLayout fatherLayout = (ConstraintLayout) rootView;

      // From here the image IDs are checked in text order: if image2 and image10 are both absent,
      // image10 is tried first and is the one reported.
      id = R.id.image1;
      ImageView image1 = ViewBindings.findChildViewById(rootView, id);
      if (image1 == null) {
        break missingId;
      }

      id = R.id.image10;
      ImageView image10 = ViewBindings.findChildViewById(rootView, id);
      if (image10 == null) {
        break missingId;
      }

      id = R.id.image11;
      ImageView image11 = ViewBindings.findChildViewById(rootView, id);
      if (image11 == null) {
        break missingId;
      }

      id = R.id.image12;
      ImageView image12 = ViewBindings.findChildViewById(rootView, id);
      if (image12 == null) {
        break missingId;
      }

      id = R.id.image13;
      ImageView image13 = ViewBindings.findChildViewById(rootView, id);
      if (image13 == null) {
        break missingId;
      }

      id = R.id.image14;
      ImageView image14 = ViewBindings.findChildViewById(rootView, id);
      if (image14 == null) {
        break missingId;
      }

      id = R.id.image15;
      ImageView image15 = ViewBindings.findChildViewById(rootView, id);
      if (image15 == null) {
        break missingId;
      }

      id = R.id.image16;
      ImageView image16 = ViewBindings.findChildViewById(rootView, id);
      if (image16 == null) {
        break missingId;
      }

      id = R.id.image17;
      ImageView image17 = ViewBindings.findChildViewById(rootView, id);
      if (image17 == null) {
        break missingId;
      }

      id = R.id.image18;
      ImageView image18 = ViewBindings.findChildViewById(rootView, id);
      if (image18 == null) {
        break missingId;
      }

      id = R.id.image19;
      ImageView image19 = ViewBindings.findChildViewById(rootView, id);
      if (image19 == null) {
        break missingId;
      }

      // image2 comes after image19 because the sequence follows text order, so a missing image2 is
      // reported only when image1 and image10 to image19 were all found.
      id = R.id.image2;
      ImageView image2 = ViewBindings.findChildViewById(rootView, id);
      if (image2 == null) {
        break missingId;
      }

      id = R.id.image20;
      ImageView image20 = ViewBindings.findChildViewById(rootView, id);
      if (image20 == null) {
        break missingId;
      }

      id = R.id.image21;
      ImageView image21 = ViewBindings.findChildViewById(rootView, id);
      if (image21 == null) {
        break missingId;
      }

      id = R.id.image22;
      ImageView image22 = ViewBindings.findChildViewById(rootView, id);
      if (image22 == null) {
        break missingId;
      }

      id = R.id.image23;
      ImageView image23 = ViewBindings.findChildViewById(rootView, id);
      if (image23 == null) {
        break missingId;
      }

      id = R.id.image24;
      ImageView image24 = ViewBindings.findChildViewById(rootView, id);
      if (image24 == null) {
        break missingId;
      }

      id = R.id.image25;
      ImageView image25 = ViewBindings.findChildViewById(rootView, id);
      if (image25 == null) {
        break missingId;
      }

      id = R.id.image26;
      ImageView image26 = ViewBindings.findChildViewById(rootView, id);
      if (image26 == null) {
        break missingId;
      }

      id = R.id.image27;
      ImageView image27 = ViewBindings.findChildViewById(rootView, id);
      if (image27 == null) {
        break missingId;
      }

      id = R.id.image28;
      ImageView image28 = ViewBindings.findChildViewById(rootView, id);
      if (image28 == null) {
        break missingId;
      }

      id = R.id.image29;
      ImageView image29 = ViewBindings.findChildViewById(rootView, id);
      if (image29 == null) {
        break missingId;
      }

      id = R.id.image3;
      ImageView image3 = ViewBindings.findChildViewById(rootView, id);
      if (image3 == null) {
        break missingId;
      }

      id = R.id.image30;
      ImageView image30 = ViewBindings.findChildViewById(rootView, id);
      if (image30 == null) {
        break missingId;
      }

      id = R.id.image31;
      ImageView image31 = ViewBindings.findChildViewById(rootView, id);
      if (image31 == null) {
        break missingId;
      }

      id = R.id.image32;
      ImageView image32 = ViewBindings.findChildViewById(rootView, id);
      if (image32 == null) {
        break missingId;
      }

      id = R.id.image33;
      ImageView image33 = ViewBindings.findChildViewById(rootView, id);
      if (image33 == null) {
        break missingId;
      }

      id = R.id.image34;
      ImageView image34 = ViewBindings.findChildViewById(rootView, id);
      if (image34 == null) {
        break missingId;
      }

      id = R.id.image35;
      ImageView image35 = ViewBindings.findChildViewById(rootView, id);
      if (image35 == null) {
        break missingId;
      }

      id = R.id.image36;
      ImageView image36 = ViewBindings.findChildViewById(rootView, id);
      if (image36 == null) {
        break missingId;
      }

      id = R.id.image37;
      ImageView image37 = ViewBindings.findChildViewById(rootView, id);
      if (image37 == null) {
        break missingId;
      }

      id = R.id.image38;
      ImageView image38 = ViewBindings.findChildViewById(rootView, id);
      if (image38 == null) {
        break missingId;
      }

      id = R.id.image39;
      ImageView image39 = ViewBindings.findChildViewById(rootView, id);
      if (image39 == null) {
        break missingId;
      }

      id = R.id.image4;
      ImageView image4 = ViewBindings.findChildViewById(rootView, id);
      if (image4 == null) {
        break missingId;
      }

      id = R.id.image40;
      ImageView image40 = ViewBindings.findChildViewById(rootView, id);
      if (image40 == null) {
        break missingId;
      }

      id = R.id.image41;
      ImageView image41 = ViewBindings.findChildViewById(rootView, id);
      if (image41 == null) {
        break missingId;
      }

      id = R.id.image42;
      ImageView image42 = ViewBindings.findChildViewById(rootView, id);
      if (image42 == null) {
        break missingId;
      }

      id = R.id.image43;
      ImageView image43 = ViewBindings.findChildViewById(rootView, id);
      if (image43 == null) {
        break missingId;
      }

      id = R.id.image44;
      ImageView image44 = ViewBindings.findChildViewById(rootView, id);
      if (image44 == null) {
        break missingId;
      }

      id = R.id.image45;
      ImageView image45 = ViewBindings.findChildViewById(rootView, id);
      if (image45 == null) {
        break missingId;
      }

      id = R.id.image46;
      ImageView image46 = ViewBindings.findChildViewById(rootView, id);
      if (image46 == null) {
        break missingId;
      }

      id = R.id.image47;
      ImageView image47 = ViewBindings.findChildViewById(rootView, id);
      if (image47 == null) {
        break missingId;
      }

      id = R.id.image48;
      ImageView image48 = ViewBindings.findChildViewById(rootView, id);
      if (image48 == null) {
        break missingId;
      }

      id = R.id.image49;
      ImageView image49 = ViewBindings.findChildViewById(rootView, id);
      if (image49 == null) {
        break missingId;
      }

      id = R.id.image5;
      ImageView image5 = ViewBindings.findChildViewById(rootView, id);
      if (image5 == null) {
        break missingId;
      }

      // image50 is checked before image6 through image9 for the same text-order reason.
      id = R.id.image50;
      ImageView image50 = ViewBindings.findChildViewById(rootView, id);
      if (image50 == null) {
        break missingId;
      }

      id = R.id.image6;
      ImageView image6 = ViewBindings.findChildViewById(rootView, id);
      if (image6 == null) {
        break missingId;
      }

      id = R.id.image7;
      ImageView image7 = ViewBindings.findChildViewById(rootView, id);
      if (image7 == null) {
        break missingId;
      }

      id = R.id.image8;
      ImageView image8 = ViewBindings.findChildViewById(rootView, id);
      if (image8 == null) {
        break missingId;
      }

      id = R.id.image9;
      ImageView image9 = ViewBindings.findChildViewById(rootView, id);
      if (image9 == null) {
        break missingId;
      }

      id = R.id.locationText;
      TextView locationText = ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      id = R.id.scaleLayout;
      LinearLayout scaleLayout = ViewBindings.findChildViewById(rootView, id);
      if (scaleLayout == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root goes in twice, once as rootView and
      // once as fatherLayout, both the same object.
      return new ElevationviewBinding((ConstraintLayout) rootView, elevationText, fatherLayout,
          image1, image10, image11, image12, image13, image14, image15, image16, image17, image18,
          image19, image2, image20, image21, image22, image23, image24, image25, image26, image27,
          image28, image29, image3, image30, image31, image32, image33, image34, image35, image36,
          image37, image38, image39, image4, image40, image41, image42, image43, image44, image45,
          image46, image47, image48, image49, image5, image50, image6, image7, image8, image9,
          locationText, scaleLayout);
    }
    // id holds whichever lookup failed, so the message names exactly one view even if several are
    // missing; getResourceName gives the full package:type/entry form of that ID.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly filled binding; the
    // message is the fixed prefix joined with the resolved resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
