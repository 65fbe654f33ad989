/*
 * Wraps the placeview layout, exposing its ConstraintLayout root under two fields and two required
 * text children. inflate creates the tree and calls bind. bind casts the root, then looks up
 * locationText and timeTextClick in that order, building the holder only when both exist.
 * fatherLayout and getRoot return the same view, since fatherLayout is the root cast rather than a
 * looked-up child.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class PlaceviewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout fatherLayout;

    @NonNull
    public final TextView locationText;

    @NonNull
    public final TextView timeTextClick;

    /**
     * Private; bind is the single creator and passes only non-null, already-found views.
     */
    private PlaceviewBinding(@NonNull ConstraintLayout rootView,
                             @NonNull ConstraintLayout fatherLayout, @NonNull TextView locationText,
                             @NonNull TextView timeTextClick) {
        this.rootView = rootView;
        this.fatherLayout = fatherLayout;
        this.locationText = locationText;
        this.timeTextClick = timeTextClick;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PlaceviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PlaceviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with parent for layout params but never lets the inflater attach.
        // attachToParent true then calls addView, which needs a non-null parent.
        View root = inflater.inflate(R.layout.placeview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PlaceviewBinding bind(@NonNull View rootView) {
        // This cast precedes the child lookups, so a root of the wrong type throws
        // ClassCastException before any missing child is reported.
        ConstraintLayout fatherLayout = (ConstraintLayout) rootView;

        int id;
        // Children are checked in order, and the first one missing ends the block with id set to
        // it. For example, if locationText is absent, timeTextClick is never searched for.
        missingId: {
            id = R.id.locationText;
            TextView locationText = ViewBindings.findChildViewById(rootView, id);
            if (locationText == null) {
                break missingId;
            }

            id = R.id.timeTextClick;
            TextView timeTextClick = ViewBindings.findChildViewById(rootView, id);
            if (timeTextClick == null) {
                break missingId;
            }

            return new PlaceviewBinding((ConstraintLayout) rootView, fatherLayout, locationText,
                    timeTextClick);
        }
        // Converts the missing int id to its full resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
