/*
 * Wraps the moodview layout so callers reach its root and two text children through typed fields
 * instead of repeated lookups. Both inflate overloads end in bind. bind casts the root, then looks
 * up timeTextClick and titleText in that order, and either builds the holder or throws, naming the
 * first child it could not find. fatherLayout is the root view itself, cast once, so fatherLayout
 * and getRoot return the same object.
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

public final class MoodviewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout fatherLayout;

    @NonNull
    public final TextView timeTextClick;

    @NonNull
    public final TextView titleText;

    /**
     * Private, so instances come only from bind, which has already checked that both children were
     * found.
     */
    private MoodviewBinding(@NonNull ConstraintLayout rootView,
                            @NonNull ConstraintLayout fatherLayout, @NonNull TextView timeTextClick,
                            @NonNull TextView titleText) {
        this.rootView = rootView;
        this.fatherLayout = fatherLayout;
        this.timeTextClick = timeTextClick;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MoodviewBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with no parent and no attach, so the root gets no layout params from a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MoodviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given only so the inflater can build layout params from it. Attaching is
        // always done by hand below, so passing true with a null parent fails at addView with a
        // NullPointerException.
        View root = inflater.inflate(R.layout.moodview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MoodviewBinding bind(@NonNull View rootView) {
        // The cast runs before any lookup, so a root that is not a ConstraintLayout throws
        // ClassCastException before a missing child is ever reported.
        ConstraintLayout fatherLayout = (ConstraintLayout) rootView;

        int id;
        // id is assigned before each lookup, so when a lookup returns null and the block is left,
        // id still holds that child's resource id for the message.
        missingId: {
            id = R.id.timeTextClick;
            TextView timeTextClick = ViewBindings.findChildViewById(rootView, id);
            if (timeTextClick == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            return new MoodviewBinding((ConstraintLayout) rootView, fatherLayout, timeTextClick,
                    titleText);
        }
        // getResourceName turns the int id into its full name, e.g. a missing titleText gives
        // "com.melretra.ccd:id/titleText" in the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
