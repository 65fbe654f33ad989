/*
 * Wraps the pager_item_two layout, giving typed access to its ConstraintLayout root and a required
 * TextView, nextClick. Each inflate overload ends in bind. bind resolves the child and builds the
 * holder, or throws with the child's resource name when it is absent.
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

public final class PagerItemTwoBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView nextClick;

    /**
     * Only bind calls this, after the child lookup succeeded, so both fields are always non-null.
     */
    private PagerItemTwoBinding(@NonNull ConstraintLayout rootView, @NonNull TextView nextClick) {
        this.rootView = rootView;
        this.nextClick = nextClick;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PagerItemTwoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PagerItemTwoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached and attaches by hand if asked; parent may be null only when
        // attachToParent is false.
        View root = inflater.inflate(R.layout.pager_item_two, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PagerItemTwoBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup breaks out of this block, skipping the return and reaching the throw,
        // with id naming the missing view.
        missingId: {
            id = R.id.nextClick;
            TextView nextClick = ViewBindings.findChildViewById(rootView, id);
            if (nextClick == null) {
                break missingId;
            }

            return new PagerItemTwoBinding((ConstraintLayout) rootView, nextClick);
        }
        // The resource name of the missing id goes into the exception message, e.g. the full id
        // name of nextClick.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
