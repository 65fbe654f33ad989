/*
 * Binds the popup_policy layout: a ConstraintLayout root with four TextViews for the body, a
 * decline action, an accept action and one more text. inflate produces the root and passes it to
 * bind. bind finds each child by id in declaration order and builds the binding only if all four
 * exist. Otherwise it throws a NullPointerException naming the first missing id.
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

public final class PopupPolicyBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView content;

    /**
     * Filled from the no_click id; the field name is camel case but the layout id is not.
     */
    @NonNull
    public final TextView noClick;

    /**
     * Filled from the ok_click id.
     */
    @NonNull
    public final TextView okClick;

    @NonNull
    public final TextView textView1;

    private PopupPolicyBinding(@NonNull ConstraintLayout rootView, @NonNull TextView content,
            @NonNull TextView noClick, @NonNull TextView okClick, @NonNull TextView textView1) {
        this.rootView = rootView;
        this.content = content;
        this.noClick = noClick;
        this.okClick = okClick;
        this.textView1 = textView1;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupPolicyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupPolicyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching, so the returned view is the popup's root; addView below
        // attaches it only when asked.
        View root = inflater.inflate(R.layout.popup_policy, parent, false);
        // Requires a non-null parent when true, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopupPolicyBinding bind(@NonNull View rootView) {
        // The id under lookup; a break leaves it set to the missing child's id for the error
        // message.
        int id;
        missingId: {
        id = R.id.content;
        TextView content = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (content == null) {
            break missingId;
        }

        // Lookups use the layout's snake_case ids, so renaming them in the layout means changing
        // these lines.
        id = R.id.no_click;
        TextView noClick = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (noClick == null) {
            break missingId;
        }

        id = R.id.ok_click;
        TextView okClick = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (okClick == null) {
            break missingId;
        }

        id = R.id.textView1;
        TextView textView1 = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (textView1 == null) {
            break missingId;
        }

        // Throws ClassCastException if the root is not a ConstraintLayout.
        return new PopupPolicyBinding((ConstraintLayout) rootView, content, noClick, okClick, textView1);
        }
        // For example, if content is absent, the very first lookup breaks, id is content's id, and
        // none of the other three views are searched for.
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }
}
