/*
 * Wraps the pager_item_one layout, exposing its ConstraintLayout root and a required TextView,
 * nextClick. The inflate overloads produce the view tree and hand it to bind. bind finds the child
 * or throws a NullPointerException naming its resource id.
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

public final class PagerItemOneBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView nextClick;

    /**
     * Private, so every instance comes through bind, which has already confirmed nextClick exists.
     */
    private PagerItemOneBinding(@NonNull ConstraintLayout rootView, @NonNull TextView nextClick) {
        this.rootView = rootView;
        this.nextClick = nextClick;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PagerItemOneBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PagerItemOneBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params, and attachToParent is handled below instead of
        // by the inflater. A null parent with attach true throws at addView.
        View root = inflater.inflate(R.layout.pager_item_one, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PagerItemOneBinding bind(@NonNull View rootView) {
        int id;
        // id is set before the lookup so that, after the break, the message can name the missing
        // child.
        missingId: {
            id = R.id.nextClick;
            TextView nextClick = ViewBindings.findChildViewById(rootView, id);
            if (nextClick == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout throws ClassCastException here, only once the
            // child lookup has succeeded.
            return new PagerItemOneBinding((ConstraintLayout) rootView, nextClick);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
