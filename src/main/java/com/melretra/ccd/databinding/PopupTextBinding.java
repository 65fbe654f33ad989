/*
 * Binds the popup_text layout: a ConstraintLayout root holding three ImageView actions and an
 * EditText for input. inflate produces the root, can add it to a parent, and passes it to bind.
 * bind looks up the four children by id in order and constructs the binding only when all are
 * present. Otherwise it throws a NullPointerException naming the first missing id.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class PopupTextBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView affClick;

    @NonNull
    public final ImageView clearClick;

    @NonNull
    public final ImageView closeClick;

    /**
     * The only editable child; its lookup casts to EditText, so a plain TextView under this id
     * fails with ClassCastException.
     */
    @NonNull
    public final EditText contentEdit;

    private PopupTextBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView affClick,
            @NonNull ImageView clearClick, @NonNull ImageView closeClick, @NonNull EditText contentEdit) {
        this.rootView = rootView;
        this.affClick = affClick;
        this.clearClick = clearClick;
        this.closeClick = closeClick;
        this.contentEdit = contentEdit;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent is always false here so the call returns this layout's root; the parent,
        // if given, only supplies layout params.
        View root = inflater.inflate(R.layout.popup_text, parent, false);
        // attachToParent true with a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopupTextBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup, so after a break it names the missing view.
        int id;
        missingId: {
        id = R.id.affClick;
        ImageView affClick = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (affClick == null) {
            break missingId;
        }

        id = R.id.clearClick;
        ImageView clearClick = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (clearClick == null) {
            break missingId;
        }

        id = R.id.closeClick;
        ImageView closeClick = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (closeClick == null) {
            break missingId;
        }

        id = R.id.contentEdit;
        // Looked up last; if the three image views are found but this is not, the error names
        // contentEdit's id.
        EditText contentEdit = (EditText) ViewBindings.findChildViewById(rootView, id);
        if (contentEdit == null) {
            break missingId;
        }

        // Throws ClassCastException if the root is not a ConstraintLayout.
        return new PopupTextBinding((ConstraintLayout) rootView, affClick, clearClick, closeClick, contentEdit);
        }
        // For example, if clearClick is missing, id equals clearClick's id, closeClick and
        // contentEdit are never looked up, and the message ends with that resource name.
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }
}
