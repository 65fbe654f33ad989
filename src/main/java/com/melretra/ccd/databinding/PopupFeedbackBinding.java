/*
 * Gives typed access to the two Buttons and one EditText of the popup_feedback layout under its
 * LinearLayout root. Inflate creates the tree and bind resolves affClick, cancelClick and
 * contentEt in that order. The private constructor then stores them in final fields.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class PopupFeedbackBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button affClick;

    @NonNull
    public final Button cancelClick;

    @NonNull
    public final EditText contentEt;

    private PopupFeedbackBinding(@NonNull LinearLayout rootView, @NonNull Button affClick,
            @NonNull Button cancelClick, @NonNull EditText contentEt) {
        this.rootView = rootView;
        this.affClick = affClick;
        this.cancelClick = cancelClick;
        this.contentEt = contentEt;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupFeedbackBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps view as the inflated root, because attaching through inflate would
        // return the parent. The parent still supplies layout params and must be non-null when
        // attachToParent is true.
        View view = inflater.inflate(R.layout.popup_feedback, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static PopupFeedbackBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        missingId: {
            // A lookup that finds nothing leaves id pointing at that view and exits the block; a
            // view with this id that is not a Button fails with ClassCastException on assignment
            // instead.
            id = R.id.affClick;
            Button affClick = ViewBindings.findChildViewById(rootView, id);
            if (affClick == null) {
                break missingId;
            }

            id = R.id.cancelClick;
            Button cancelClick = ViewBindings.findChildViewById(rootView, id);
            if (cancelClick == null) {
                break missingId;
            }

            id = R.id.contentEt;
            EditText contentEt = ViewBindings.findChildViewById(rootView, id);
            if (contentEt == null) {
                break missingId;
            }

            return new PopupFeedbackBinding((LinearLayout) rootView, affClick, cancelClick,
                    contentEt);
        }
        // Reachable only by a break; for example, if contentEt is absent while both buttons exist,
        // id is R.id.contentEt and the message ends with its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
