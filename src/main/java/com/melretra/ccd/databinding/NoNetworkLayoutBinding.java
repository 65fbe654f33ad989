/*
 * Holds the inflated no_network_layout root as a LinearLayout, with no child lookups. Both inflate
 * overloads funnel into bind, which only rejects null and casts.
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

public final class NoNetworkLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private NoNetworkLayoutBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NoNetworkLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NoNetworkLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here. Attachment happens separately below, so
        // attachToParent true requires a non-null parent or addView throws.
        View root = inflater.inflate(R.layout.no_network_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NoNetworkLayoutBinding bind(@NonNull View rootView) {
        // Rejects a null root with the argument name as message. A root of another type still
        // fails at the LinearLayout cast with ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new NoNetworkLayoutBinding((LinearLayout) rootView);
    }
}
