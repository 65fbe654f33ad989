/*
 * Holds the inflated no_data_layout root as a LinearLayout with no child views looked up. inflate
 * builds the view tree and bind only checks for null and casts.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.melretra.ccd.R;

public final class NoDataLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private NoDataLayoutBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NoDataLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NoDataLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so that this method alone decides attachment; a null parent
        // with attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.no_data_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NoDataLayoutBinding bind(@NonNull View rootView) {
        // A null root fails here with a message naming the argument instead of at the cast. A
        // non-null root that is not a LinearLayout throws ClassCastException at the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new NoDataLayoutBinding((LinearLayout) rootView);
    }
}
