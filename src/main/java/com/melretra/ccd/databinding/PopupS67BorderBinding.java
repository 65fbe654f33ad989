/*
 * Binds the popup_s67_border layout, which repeats one set of four views for each of five
 * variants: Flare, Fold, Sharp, Sweep and Tab. Each variant has an anchor view, a badge image, a
 * ConstraintLayout option container and a swatch image. There is also one TextView option,
 * optCornerNone, which makes 21 required children under a LinearLayout root. inflate produces the
 * root and passes it to bind. bind looks up all 21 children in a fixed order, grouped by role
 * rather than by variant, and either builds the binding or throws a NullPointerException naming
 * the first id it did not find.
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
 * Binds the border picker popup ({@code popup_s67_border.xml}).
 */
public final class PopupS67BorderBinding implements ViewBinding {
    /**
     * Returned by getRoot(); it is the LinearLayout cast from the view that bind received.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The five anchors are plain Views, so bind applies no cast and accepts any widget type for
     * these ids.
     */
    @NonNull
    public final View anchorFlare;

    @NonNull
    public final View anchorFold;

    @NonNull
    public final View anchorSharp;

    @NonNull
    public final View anchorSweep;

    @NonNull
    public final View anchorTab;

    /**
     * One badge ImageView per variant, looked up right after all five anchors.
     */
    @NonNull
    public final ImageView badgeFlare;

    @NonNull
    public final ImageView badgeFold;

    @NonNull
    public final ImageView badgeSharp;

    @NonNull
    public final ImageView badgeSweep;

    @NonNull
    public final ImageView badgeTab;

    /**
     * The only TextView among the children, and the only option without a badge, anchor or swatch.
     */
    @NonNull
    public final TextView optCornerNone;

    /**
     * The five option containers must be ConstraintLayouts; any other type fails the cast in bind
     * with ClassCastException, not the missing-view error.
     */
    @NonNull
    public final ConstraintLayout optFlare;

    @NonNull
    public final ConstraintLayout optFold;

    @NonNull
    public final ConstraintLayout optSharp;

    @NonNull
    public final ConstraintLayout optSweep;

    @NonNull
    public final ConstraintLayout optTab;

    /**
     * One swatch ImageView per variant, looked up last in bind.
     */
    @NonNull
    public final ImageView swatchFlare;

    @NonNull
    public final ImageView swatchFold;

    @NonNull
    public final ImageView swatchSharp;

    @NonNull
    public final ImageView swatchSweep;

    @NonNull
    public final ImageView swatchTab;

    /**
     * Arguments are positional, and many share a type, so two same-typed views swapped in the call
     * at the end of bind would compile and silently bind the wrong widgets. Keep the order here
     * and in that call aligned.
     */
    private PopupS67BorderBinding(@NonNull LinearLayout rootView, @NonNull View anchorFlare,
            @NonNull View anchorFold, @NonNull View anchorSharp, @NonNull View anchorSweep,
            @NonNull View anchorTab, @NonNull ImageView badgeFlare, @NonNull ImageView badgeFold,
            @NonNull ImageView badgeSharp, @NonNull ImageView badgeSweep, @NonNull ImageView badgeTab,
            @NonNull TextView optCornerNone, @NonNull ConstraintLayout optFlare,
            @NonNull ConstraintLayout optFold, @NonNull ConstraintLayout optSharp,
            @NonNull ConstraintLayout optSweep, @NonNull ConstraintLayout optTab,
            @NonNull ImageView swatchFlare, @NonNull ImageView swatchFold,
            @NonNull ImageView swatchSharp, @NonNull ImageView swatchSweep,
            @NonNull ImageView swatchTab) {
        this.rootView = rootView;
        this.anchorFlare = anchorFlare;
        this.anchorFold = anchorFold;
        this.anchorSharp = anchorSharp;
        this.anchorSweep = anchorSweep;
        this.anchorTab = anchorTab;
        this.badgeFlare = badgeFlare;
        this.badgeFold = badgeFold;
        this.badgeSharp = badgeSharp;
        this.badgeSweep = badgeSweep;
        this.badgeTab = badgeTab;
        this.optCornerNone = optCornerNone;
        this.optFlare = optFlare;
        this.optFold = optFold;
        this.optSharp = optSharp;
        this.optSweep = optSweep;
        this.optTab = optTab;
        this.swatchFlare = swatchFlare;
        this.swatchFold = swatchFold;
        this.swatchSharp = swatchSharp;
        this.swatchSweep = swatchSweep;
        this.swatchTab = swatchTab;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupS67BorderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupS67BorderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is forced to false so the inflater returns this popup's root for bind,
        // not the parent view.
        View root = inflater.inflate(R.layout.popup_s67_border, parent, false);
        // With attachToParent true, parent must be non-null or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopupS67BorderBinding bind(@NonNull View rootView) {
        // Updated before every one of the 21 lookups, so after a break it identifies exactly which
        // child was missing.
        int id;
        // Every failed lookup breaks out of this block, skipping the constructor and reaching the
        // throw.
        missingId: {
        id = R.id.anchorFlare;
        // No cast on the anchor lookups; only a missing id can stop them.
        View anchorFlare = ViewBindings.findChildViewById(rootView, id);
        if (anchorFlare == null) {
            break missingId;
        }

        id = R.id.anchorFold;
        View anchorFold = ViewBindings.findChildViewById(rootView, id);
        if (anchorFold == null) {
            break missingId;
        }

        id = R.id.anchorSharp;
        View anchorSharp = ViewBindings.findChildViewById(rootView, id);
        if (anchorSharp == null) {
            break missingId;
        }

        id = R.id.anchorSweep;
        View anchorSweep = ViewBindings.findChildViewById(rootView, id);
        if (anchorSweep == null) {
            break missingId;
        }

        id = R.id.anchorTab;
        View anchorTab = ViewBindings.findChildViewById(rootView, id);
        if (anchorTab == null) {
            break missingId;
        }

        id = R.id.badgeFlare;
        ImageView badgeFlare = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (badgeFlare == null) {
            break missingId;
        }

        id = R.id.badgeFold;
        ImageView badgeFold = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (badgeFold == null) {
            break missingId;
        }

        id = R.id.badgeSharp;
        ImageView badgeSharp = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (badgeSharp == null) {
            break missingId;
        }

        id = R.id.badgeSweep;
        ImageView badgeSweep = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (badgeSweep == null) {
            break missingId;
        }

        id = R.id.badgeTab;
        ImageView badgeTab = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (badgeTab == null) {
            break missingId;
        }

        // The single TextView lookup; a widget of another type under this id throws
        // ClassCastException here.
        id = R.id.optCornerNone;
        TextView optCornerNone = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (optCornerNone == null) {
            break missingId;
        }

        id = R.id.optFlare;
        ConstraintLayout optFlare = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (optFlare == null) {
            break missingId;
        }

        id = R.id.optFold;
        ConstraintLayout optFold = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (optFold == null) {
            break missingId;
        }

        id = R.id.optSharp;
        ConstraintLayout optSharp = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (optSharp == null) {
            break missingId;
        }

        id = R.id.optSweep;
        ConstraintLayout optSweep = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (optSweep == null) {
            break missingId;
        }

        id = R.id.optTab;
        ConstraintLayout optTab = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (optTab == null) {
            break missingId;
        }

        id = R.id.swatchFlare;
        ImageView swatchFlare = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (swatchFlare == null) {
            break missingId;
        }

        id = R.id.swatchFold;
        ImageView swatchFold = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (swatchFold == null) {
            break missingId;
        }

        id = R.id.swatchSharp;
        ImageView swatchSharp = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (swatchSharp == null) {
            break missingId;
        }

        id = R.id.swatchSweep;
        ImageView swatchSweep = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (swatchSweep == null) {
            break missingId;
        }

        id = R.id.swatchTab;
        ImageView swatchTab = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (swatchTab == null) {
            break missingId;
        }

        // The root cast throws ClassCastException if popup_s67_border's root is not a
        // LinearLayout.
        return new PopupS67BorderBinding((LinearLayout) rootView, anchorFlare, anchorFold, anchorSharp,
                anchorSweep, anchorTab, badgeFlare, badgeFold, badgeSharp, badgeSweep, badgeTab,
                optCornerNone, optFlare, optFold, optSharp, optSweep, optTab, swatchFlare, swatchFold,
                swatchSharp, swatchSweep, swatchTab);
        }
        // For example, if swatchSharp is absent, the first 18 lookups succeed, id holds
        // swatchSharp's id, swatchSweep and swatchTab are never searched, and the message names
        // swatchSharp's resource.
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }
}
