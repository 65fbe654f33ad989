/*
 * Binds the popup_pay layout: a ConstraintLayout root with a text body, an image, two clickable
 * TextViews and one plain View. inflate produces the root, optionally attaches it, and passes it
 * to bind. bind looks up the five children by id in a fixed order. It builds the binding only when
 * all five are found, and otherwise throws naming the first missing one.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class PopupPayBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView content;

    @NonNull
    public final ImageView imgView;

    @NonNull
    public final TextView noClick;

    @NonNull
    public final TextView okClick;

    /**
     * Typed as plain View, so the layout may use any widget class for this id without breaking the
     * binding.
     */
    @NonNull
    public final View view;

    private PopupPayBinding(@NonNull ConstraintLayout rootView, @NonNull TextView content,
            @NonNull ImageView imgView, @NonNull TextView noClick, @NonNull TextView okClick,
            @NonNull View view) {
        this.rootView = rootView;
        this.content = content;
        this.imgView = imgView;
        this.noClick = noClick;
        this.okClick = okClick;
        this.view = view;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupPayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupPayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent is always false here, so the inflater returns the popup's root, not the
        // parent; attaching is done by addView below.
        View root = inflater.inflate(R.layout.popup_pay, parent, false);
        // A true attachToParent with a null parent makes addView throw NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopupPayBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup, so after a break it names the missing child.
        int id;
        missingId: {
        id = R.id.content;
        TextView content = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (content == null) {
            break missingId;
        }

        id = R.id.imgView;
        ImageView imgView = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imgView == null) {
            break missingId;
        }

        id = R.id.noClick;
        TextView noClick = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (noClick == null) {
            break missingId;
        }

        id = R.id.okClick;
        TextView okClick = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (okClick == null) {
            break missingId;
        }

        id = R.id.view;
        // No cast is applied, so this lookup fails only when the id is absent, never because of
        // the view's type.
        View view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            break missingId;
        }

        // Casting the root throws ClassCastException if popup_pay's root is not a
        // ConstraintLayout.
        return new PopupPayBinding((ConstraintLayout) rootView, content, imgView, noClick, okClick, view);
        }
        // For example, with okClick missing, id equals okClick's id, view is never looked up, and
        // the message ends with that resource name.
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }
}
