/*
 * Holds typed references to the views of the act_home_layout resource, so callers read fields
 * instead of repeating id lookups. Both inflate overloads turn the layout resource into a view
 * tree and pass its root to bind. bind looks up forty-six required descendant views by id, stops
 * at the first one that is absent, and otherwise hands them with the root to the private
 * constructor. The root must be a FrameLayout. A layout that lacks a required id fails at bind
 * time with a NullPointerException naming that id, rather than later at a field access.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

/**
 * The constructor is private, so bind is the only way to get an instance; each instance belongs to
 * one inflated tree, and its fields never change after construction.
 */
public final class ActHomeLayoutBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind casts the root it is given to FrameLayout,
   * so a layout whose root is another view type fails there with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Every public view field can be marked NonNull because bind refuses to build an instance when
   * any lookup returns null, so no field is ever set to null.
   */
  @NonNull
  public final ImageView backToPageOneBtn;

  @NonNull
  public final LinearLayout cardDigitalCcdR;

  @NonNull
  public final LinearLayout cardDigitalCollage;

  @NonNull
  public final LinearLayout cardDigitalCollageReal;

  @NonNull
  public final LinearLayout cardDigitalDFuns;

  @NonNull
  public final LinearLayout cardDigitalDSlide;

  @NonNull
  public final LinearLayout cardDigitalDqs;

  @NonNull
  public final LinearLayout cardDigitalGrdR;

  @NonNull
  public final LinearLayout cardDigitalHoga;

  @NonNull
  public final LinearLayout cardDigitalInstSqc;

  @NonNull
  public final LinearLayout cardDigitalOriginal;

  @NonNull
  public final LinearLayout cardDigitalS67;

  @NonNull
  public final LinearLayout cardVideo16mm;

  @NonNull
  public final LinearLayout cardVideo8mm;

  @NonNull
  public final LinearLayout cardVideoDam;

  @NonNull
  public final LinearLayout cardVideoOriginalV;

  @NonNull
  public final LinearLayout cardVideoPolaroid;

  @NonNull
  public final LinearLayout cardVideoSlideP;

  @NonNull
  public final LinearLayout cardVideoVClassic;

  @NonNull
  public final LinearLayout ccdRContainer;

  @NonNull
  public final LinearLayout defaultClick;

  @NonNull
  public final LinearLayout itemCcdR;

  @NonNull
  public final LinearLayout itemCollage;

  @NonNull
  public final LinearLayout itemCpm35;

  @NonNull
  public final LinearLayout itemDCR;

  @NonNull
  public final LinearLayout itemDFuns;

  @NonNull
  public final LinearLayout itemDQS;

  @NonNull
  public final LinearLayout itemDSlide;

  @NonNull
  public final LinearLayout itemGrF;

  @NonNull
  public final LinearLayout itemHOGA;

  @NonNull
  public final LinearLayout itemInstSQC;

  @NonNull
  public final LinearLayout itemKino;

  @NonNull
  public final LinearLayout itemOriginalV;

  @NonNull
  public final LinearLayout itemPolaroid;

  @NonNull
  public final LinearLayout itemS67;

  @NonNull
  public final LinearLayout itemSClassic;

  @NonNull
  public final LinearLayout itemSlideP;

  @NonNull
  public final LinearLayout itemVClassic;

  @NonNull
  public final LinearLayout itemVFunS;

  @NonNull
  public final ImageView mineClick;

  @NonNull
  public final ImageView openPageTwoBtn;

  /**
   * Typed as ViewFlipper, so the view carrying this id must be a ViewFlipper or a subclass of it;
   * any other type makes bind fail with a ClassCastException instead of the missing-view
   * exception.
   */
  @NonNull
  public final ViewFlipper pageFlipper;

  @NonNull
  public final LinearLayout pageOne;

  /**
   * Typed as ScrollView; the same type rule as the flipper applies to the view with this id.
   */
  @NonNull
  public final ScrollView pageTwo;

  @NonNull
  public final LinearLayout proClick;

  @NonNull
  public final LinearLayout vClassicContainer;

  /**
   * Parameters come in the same order as the fields. Most of them share the LinearLayout type, so
   * two arguments swapped in bind's call would still compile and would silently bind the wrong
   * views; keep that call aligned with this list.
   */
  private ActHomeLayoutBinding(@NonNull FrameLayout rootView, @NonNull ImageView backToPageOneBtn,
      @NonNull LinearLayout cardDigitalCcdR, @NonNull LinearLayout cardDigitalCollage,
      @NonNull LinearLayout cardDigitalCollageReal, @NonNull LinearLayout cardDigitalDFuns,
      @NonNull LinearLayout cardDigitalDSlide, @NonNull LinearLayout cardDigitalDqs,
      @NonNull LinearLayout cardDigitalGrdR, @NonNull LinearLayout cardDigitalHoga,
      @NonNull LinearLayout cardDigitalInstSqc, @NonNull LinearLayout cardDigitalOriginal,
      @NonNull LinearLayout cardDigitalS67, @NonNull LinearLayout cardVideo16mm,
      @NonNull LinearLayout cardVideo8mm, @NonNull LinearLayout cardVideoDam,
      @NonNull LinearLayout cardVideoOriginalV, @NonNull LinearLayout cardVideoPolaroid,
      @NonNull LinearLayout cardVideoSlideP, @NonNull LinearLayout cardVideoVClassic,
      @NonNull LinearLayout ccdRContainer, @NonNull LinearLayout defaultClick,
      @NonNull LinearLayout itemCcdR, @NonNull LinearLayout itemCollage,
      @NonNull LinearLayout itemCpm35, @NonNull LinearLayout itemDCR,
      @NonNull LinearLayout itemDFuns, @NonNull LinearLayout itemDQS,
      @NonNull LinearLayout itemDSlide, @NonNull LinearLayout itemGrF,
      @NonNull LinearLayout itemHOGA, @NonNull LinearLayout itemInstSQC,
      @NonNull LinearLayout itemKino, @NonNull LinearLayout itemOriginalV,
      @NonNull LinearLayout itemPolaroid, @NonNull LinearLayout itemS67,
      @NonNull LinearLayout itemSClassic, @NonNull LinearLayout itemSlideP,
      @NonNull LinearLayout itemVClassic, @NonNull LinearLayout itemVFunS,
      @NonNull ImageView mineClick, @NonNull ImageView openPageTwoBtn,
      @NonNull ViewFlipper pageFlipper, @NonNull LinearLayout pageOne, @NonNull ScrollView pageTwo,
      @NonNull LinearLayout proClick, @NonNull LinearLayout vClassicContainer) {
    // Each argument is stored as given; nothing here checks for null, because bind has already
    // rejected any null lookup.
    this.rootView = rootView;
    this.backToPageOneBtn = backToPageOneBtn;
    this.cardDigitalCcdR = cardDigitalCcdR;
    this.cardDigitalCollage = cardDigitalCollage;
    this.cardDigitalCollageReal = cardDigitalCollageReal;
    this.cardDigitalDFuns = cardDigitalDFuns;
    this.cardDigitalDSlide = cardDigitalDSlide;
    this.cardDigitalDqs = cardDigitalDqs;
    this.cardDigitalGrdR = cardDigitalGrdR;
    this.cardDigitalHoga = cardDigitalHoga;
    this.cardDigitalInstSqc = cardDigitalInstSqc;
    this.cardDigitalOriginal = cardDigitalOriginal;
    this.cardDigitalS67 = cardDigitalS67;
    this.cardVideo16mm = cardVideo16mm;
    this.cardVideo8mm = cardVideo8mm;
    this.cardVideoDam = cardVideoDam;
    this.cardVideoOriginalV = cardVideoOriginalV;
    this.cardVideoPolaroid = cardVideoPolaroid;
    this.cardVideoSlideP = cardVideoSlideP;
    this.cardVideoVClassic = cardVideoVClassic;
    this.ccdRContainer = ccdRContainer;
    this.defaultClick = defaultClick;
    this.itemCcdR = itemCcdR;
    this.itemCollage = itemCollage;
    this.itemCpm35 = itemCpm35;
    this.itemDCR = itemDCR;
    this.itemDFuns = itemDFuns;
    this.itemDQS = itemDQS;
    this.itemDSlide = itemDSlide;
    this.itemGrF = itemGrF;
    this.itemHOGA = itemHOGA;
    this.itemInstSQC = itemInstSQC;
    this.itemKino = itemKino;
    this.itemOriginalV = itemOriginalV;
    this.itemPolaroid = itemPolaroid;
    this.itemS67 = itemS67;
    this.itemSClassic = itemSClassic;
    this.itemSlideP = itemSlideP;
    this.itemVClassic = itemVClassic;
    this.itemVFunS = itemVFunS;
    this.mineClick = mineClick;
    this.openPageTwoBtn = openPageTwoBtn;
    this.pageFlipper = pageFlipper;
    this.pageOne = pageOne;
    this.pageTwo = pageTwo;
    this.proClick = proClick;
    this.vClassicContainer = vClassicContainer;
  }

  /**
   * Narrows the interface's return type to FrameLayout. It returns the same object bind received,
   * so callers get the exact root that was inflated or passed in.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and no attachment. The root therefore gets no layout params from a container,
   * and the caller decides where to put it.
   */
  @NonNull
  public static ActHomeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Builds a fresh view tree from the layout resource on every call, so two calls give two
   * independent bindings over separate trees.
   */
  @NonNull
  public static ActHomeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here, even when attachToParent is true. A non-null parent is then
    // used only so the inflater can give the root layout params suited to that container; adding
    // the root happens in the next step.
    View root = inflater.inflate(R.layout.act_home_layout, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, and it searches only within root's own subtree, so it finds
    // the same views whether or not root was added to parent.
    return bind(root);
  }

  /**
   * Can also be called on a root that was inflated elsewhere, as long as that root is a
   * FrameLayout whose subtree contains every required id.
   */
  @NonNull
  public static ActHomeLayoutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first one missing stops binding.
    int id;
    // The labeled block is the only exit path for a missing view. Any break jumps past the return
    // to the throw below, and a lookup sequence that never breaks returns from inside the block.
    missingId: {
      // id is assigned before each lookup so that, after a break, it still holds the id whose
      // lookup failed; the message built below depends on this order.
      id = R.id.backToPageOneBtn;
      // findChildViewById is generic, and its result is cast to the declared local type on
      // assignment. A view that is found but has the wrong class therefore throws
      // ClassCastException here, not the missing-view exception.
      ImageView backToPageOneBtn = ViewBindings.findChildViewById(rootView, id);
      if (backToPageOneBtn == null) {
        break missingId;
      }

      id = R.id.cardDigitalCcdR;
      LinearLayout cardDigitalCcdR = ViewBindings.findChildViewById(rootView, id);
      if (cardDigitalCcdR == null) {
        break missingId;
      }

      // Worked case: if the two earlier lookups succeed and this one returns null, the break
      // leaves id at R.id.cardDigitalCollage, nothing further is looked up, and the thrown message
      // names that id.
      id = R.id.cardDigitalCollage;
      LinearLayout cardDigitalCollage = ViewBindings.findChildViewById(rootView, id);
      if (cardDigitalCollage == null) {
        break missingId;
      }

      id = R.id.cardDigitalCollageReal;
      LinearLayout cardDigitalCollageReal = ViewBindings.findChildViewById(rootView, id);
      if (cardDigitalCollageReal == null) {
        break missingId;
      }

      id = R.id.cardDigitalDFuns;
      LinearLayout cardDigitalDFuns = ViewBindings.findChildViewById(rootView, id);
      if (cardDigitalDFuns == null) {
        break missingId;
      }

      id = R.id.cardDigitalDSlide;
      LinearLayout cardDigitalDSlide = ViewBindings.findChildViewById(rootView, id);
      if (cardDigitalDSlide == null) {
        break missingId;
      }

      id = R.id.cardDigitalDqs;
      LinearLayout cardDigitalDqs = ViewBindings.findChildViewById(rootView, id);
      if (cardDigitalDqs == null) {
        break missingId;
      }

      id = R.id.cardDigitalGrdR;
      LinearLayout cardDigitalGrdR = ViewBindings.findChildViewById(rootView, id);
      if (cardDigitalGrdR == null) {
        break missingId;
      }

      id = R.id.cardDigitalHoga;
      LinearLayout cardDigitalHoga = ViewBindings.findChildViewById(rootView, id);
      if (cardDigitalHoga == null) {
        break missingId;
      }

      id = R.id.cardDigitalInstSqc;
      LinearLayout cardDigitalInstSqc = ViewBindings.findChildViewById(rootView, id);
      if (cardDigitalInstSqc == null) {
        break missingId;
      }

      id = R.id.cardDigitalOriginal;
      LinearLayout cardDigitalOriginal = ViewBindings.findChildViewById(rootView, id);
      if (cardDigitalOriginal == null) {
        break missingId;
      }

      id = R.id.cardDigitalS67;
      LinearLayout cardDigitalS67 = ViewBindings.findChildViewById(rootView, id);
      if (cardDigitalS67 == null) {
        break missingId;
      }

      // Lookups run in a fixed sequence, and only the first failure is reported. If both
      // cardDigitalDqs and itemKino were absent, the message would name cardDigitalDqs alone, and
      // itemKino's absence would only show after that one was fixed.
      id = R.id.cardVideo16mm;
      LinearLayout cardVideo16mm = ViewBindings.findChildViewById(rootView, id);
      if (cardVideo16mm == null) {
        break missingId;
      }

      id = R.id.cardVideo8mm;
      LinearLayout cardVideo8mm = ViewBindings.findChildViewById(rootView, id);
      if (cardVideo8mm == null) {
        break missingId;
      }

      id = R.id.cardVideoDam;
      LinearLayout cardVideoDam = ViewBindings.findChildViewById(rootView, id);
      if (cardVideoDam == null) {
        break missingId;
      }

      id = R.id.cardVideoOriginalV;
      LinearLayout cardVideoOriginalV = ViewBindings.findChildViewById(rootView, id);
      if (cardVideoOriginalV == null) {
        break missingId;
      }

      id = R.id.cardVideoPolaroid;
      LinearLayout cardVideoPolaroid = ViewBindings.findChildViewById(rootView, id);
      if (cardVideoPolaroid == null) {
        break missingId;
      }

      id = R.id.cardVideoSlideP;
      LinearLayout cardVideoSlideP = ViewBindings.findChildViewById(rootView, id);
      if (cardVideoSlideP == null) {
        break missingId;
      }

      id = R.id.cardVideoVClassic;
      LinearLayout cardVideoVClassic = ViewBindings.findChildViewById(rootView, id);
      if (cardVideoVClassic == null) {
        break missingId;
      }

      // Every lookup searches the whole subtree below rootView, not just its direct children. A
      // required view may sit at any depth, for example inside the flipper's pages.
      id = R.id.ccdRContainer;
      LinearLayout ccdRContainer = ViewBindings.findChildViewById(rootView, id);
      if (ccdRContainer == null) {
        break missingId;
      }

      id = R.id.defaultClick;
      LinearLayout defaultClick = ViewBindings.findChildViewById(rootView, id);
      if (defaultClick == null) {
        break missingId;
      }

      id = R.id.itemCcdR;
      LinearLayout itemCcdR = ViewBindings.findChildViewById(rootView, id);
      if (itemCcdR == null) {
        break missingId;
      }

      id = R.id.itemCollage;
      LinearLayout itemCollage = ViewBindings.findChildViewById(rootView, id);
      if (itemCollage == null) {
        break missingId;
      }

      id = R.id.itemCpm35;
      LinearLayout itemCpm35 = ViewBindings.findChildViewById(rootView, id);
      if (itemCpm35 == null) {
        break missingId;
      }

      id = R.id.itemDCR;
      LinearLayout itemDCR = ViewBindings.findChildViewById(rootView, id);
      if (itemDCR == null) {
        break missingId;
      }

      id = R.id.itemDFuns;
      LinearLayout itemDFuns = ViewBindings.findChildViewById(rootView, id);
      if (itemDFuns == null) {
        break missingId;
      }

      id = R.id.itemDQS;
      LinearLayout itemDQS = ViewBindings.findChildViewById(rootView, id);
      if (itemDQS == null) {
        break missingId;
      }

      id = R.id.itemDSlide;
      LinearLayout itemDSlide = ViewBindings.findChildViewById(rootView, id);
      if (itemDSlide == null) {
        break missingId;
      }

      id = R.id.itemGrF;
      LinearLayout itemGrF = ViewBindings.findChildViewById(rootView, id);
      if (itemGrF == null) {
        break missingId;
      }

      id = R.id.itemHOGA;
      LinearLayout itemHOGA = ViewBindings.findChildViewById(rootView, id);
      if (itemHOGA == null) {
        break missingId;
      }

      id = R.id.itemInstSQC;
      LinearLayout itemInstSQC = ViewBindings.findChildViewById(rootView, id);
      if (itemInstSQC == null) {
        break missingId;
      }

      id = R.id.itemKino;
      LinearLayout itemKino = ViewBindings.findChildViewById(rootView, id);
      if (itemKino == null) {
        break missingId;
      }

      id = R.id.itemOriginalV;
      LinearLayout itemOriginalV = ViewBindings.findChildViewById(rootView, id);
      if (itemOriginalV == null) {
        break missingId;
      }

      id = R.id.itemPolaroid;
      LinearLayout itemPolaroid = ViewBindings.findChildViewById(rootView, id);
      if (itemPolaroid == null) {
        break missingId;
      }

      id = R.id.itemS67;
      LinearLayout itemS67 = ViewBindings.findChildViewById(rootView, id);
      if (itemS67 == null) {
        break missingId;
      }

      id = R.id.itemSClassic;
      LinearLayout itemSClassic = ViewBindings.findChildViewById(rootView, id);
      if (itemSClassic == null) {
        break missingId;
      }

      id = R.id.itemSlideP;
      LinearLayout itemSlideP = ViewBindings.findChildViewById(rootView, id);
      if (itemSlideP == null) {
        break missingId;
      }

      id = R.id.itemVClassic;
      LinearLayout itemVClassic = ViewBindings.findChildViewById(rootView, id);
      if (itemVClassic == null) {
        break missingId;
      }

      id = R.id.itemVFunS;
      LinearLayout itemVFunS = ViewBindings.findChildViewById(rootView, id);
      if (itemVFunS == null) {
        break missingId;
      }

      id = R.id.mineClick;
      ImageView mineClick = ViewBindings.findChildViewById(rootView, id);
      if (mineClick == null) {
        break missingId;
      }

      id = R.id.openPageTwoBtn;
      ImageView openPageTwoBtn = ViewBindings.findChildViewById(rootView, id);
      if (openPageTwoBtn == null) {
        break missingId;
      }

      // The flipper is found by id like any other view; whether it sits in the same subtree as the
      // page views is not checked here, only that each id resolves.
      id = R.id.pageFlipper;
      ViewFlipper pageFlipper = ViewBindings.findChildViewById(rootView, id);
      if (pageFlipper == null) {
        break missingId;
      }

      id = R.id.pageOne;
      LinearLayout pageOne = ViewBindings.findChildViewById(rootView, id);
      if (pageOne == null) {
        break missingId;
      }

      id = R.id.pageTwo;
      ScrollView pageTwo = ViewBindings.findChildViewById(rootView, id);
      if (pageTwo == null) {
        break missingId;
      }

      id = R.id.proClick;
      LinearLayout proClick = ViewBindings.findChildViewById(rootView, id);
      if (proClick == null) {
        break missingId;
      }

      // This is the last required lookup. Reaching the return below means all forty-six views were
      // found.
      id = R.id.vClassicContainer;
      LinearLayout vClassicContainer = ViewBindings.findChildViewById(rootView, id);
      if (vClassicContainer == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly. The FrameLayout cast is
      // applied only at this point, so a root of another type passes all lookups and then fails
      // here.
      return new ActHomeLayoutBinding((FrameLayout) rootView, backToPageOneBtn, cardDigitalCcdR,
          cardDigitalCollage, cardDigitalCollageReal, cardDigitalDFuns, cardDigitalDSlide,
          cardDigitalDqs, cardDigitalGrdR, cardDigitalHoga, cardDigitalInstSqc,
          cardDigitalOriginal, cardDigitalS67, cardVideo16mm, cardVideo8mm, cardVideoDam,
          cardVideoOriginalV, cardVideoPolaroid, cardVideoSlideP, cardVideoVClassic, ccdRContainer,
          defaultClick, itemCcdR, itemCollage, itemCpm35, itemDCR, itemDFuns, itemDQS, itemDSlide,
          itemGrF, itemHOGA, itemInstSQC, itemKino, itemOriginalV, itemPolaroid, itemS67,
          itemSClassic, itemSlideP, itemVClassic, itemVFunS, mineClick, openPageTwoBtn, pageFlipper,
          pageOne, pageTwo, proClick, vClassicContainer);
    }
    // Reached only through a break, so id is the first id in the sequence whose lookup returned
    // null. getResourceName turns the numeric id into a readable name of the form
    // package:id/entry, for example ending in id/cardDigitalCollage.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown on purpose, so callers see a failure at bind time with the
    // resource name in its message rather than a null field surfacing later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
