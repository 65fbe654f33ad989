/*
 * Wraps the pay_result layout: a LinearLayout root and one required TextView, backClick. The
 * inflate overloads create the view tree and pass it to bind. bind looks up backClick and returns
 * the holder, or throws a NullPointerException naming the missing id.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class PayResultBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView backClick;

    /**
     * Private, so the only way in is bind, which guarantees backClick was found.
     */
    private PayResultBinding(@NonNull LinearLayout rootView, @NonNull TextView backClick) {
        this.rootView = rootView;
        this.backClick = backClick;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PayResultBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PayResultBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; attaching is done explicitly below. Passing true
        // with a null parent fails at addView.
        View root = inflater.inflate(R.layout.pay_result, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PayResultBinding bind(@NonNull View rootView) {
        int id;
        // id is recorded before the lookup, so the throw below can name which child was absent.
        missingId: {
            id = R.id.backClick;
            TextView backClick = ViewBindings.findChildViewById(rootView, id);
            if (backClick == null) {
                break missingId;
            }

            // The LinearLayout cast runs only after backClick is found; a root of another type
            // then throws ClassCastException.
            return new PayResultBinding((LinearLayout) rootView, backClick);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
