/*
 * Wraps the pager_item_four layout, exposing its ConstraintLayout root and one required TextView,
 * nextClick. The inflate overloads build the view tree and pass it to bind. bind looks the child
 * up and either returns the holder or throws with the child's resource name.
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

public final class PagerItemFourBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView nextClick;

    /**
     * Reached only from bind after nextClick was found, so neither field is ever null.
     */
    private PagerItemFourBinding(@NonNull ConstraintLayout rootView, @NonNull TextView nextClick) {
        this.rootView = rootView;
        this.nextClick = nextClick;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PagerItemFourBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PagerItemFourBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached, using parent only for layout params, then attaches by hand when
        // asked; a null parent with attach true fails at addView.
        View root = inflater.inflate(R.layout.pager_item_four, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PagerItemFourBinding bind(@NonNull View rootView) {
        int id;
        // Leaving this labeled block skips the return and falls through to the throw, with id
        // naming the child that was not found.
        missingId: {
            id = R.id.nextClick;
            TextView nextClick = ViewBindings.findChildViewById(rootView, id);
            if (nextClick == null) {
                break missingId;
            }

            // The root cast happens only after the lookup succeeds, so a missing nextClick is
            // reported before a wrong root type.
            return new PagerItemFourBinding((ConstraintLayout) rootView, nextClick);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
