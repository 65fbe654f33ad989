/*
 * Wraps the popup_collage_matting layout, exposing its FrameLayout root, two TextViews and a
 * ZLoadingView from an external library. The inflate overloads build the view tree and hand it to
 * bind. bind finds btnCancelMatting, loadView and tvMattingTip in that order and creates the
 * holder only when all three are present. A missing child causes a NullPointerException whose
 * message carries that child's resource name.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;
import com.zyao89.view.zloading.ZLoadingView;

public final class PopupCollageMattingBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView btnCancelMatting;

    /**
     * Typed as the library's ZLoadingView, so the layout element with this id must be that class
     * or a subclass, or the assignment in bind fails.
     */
    @NonNull
    public final ZLoadingView loadView;

    @NonNull
    public final TextView tvMattingTip;

    /**
     * Private, so every instance is built by bind after each child has been found.
     */
    private PopupCollageMattingBinding(@NonNull FrameLayout rootView,
            @NonNull TextView btnCancelMatting, @NonNull ZLoadingView loadView,
            @NonNull TextView tvMattingTip) {
        this.rootView = rootView;
        this.btnCancelMatting = btnCancelMatting;
        this.loadView = loadView;
        this.tvMattingTip = tvMattingTip;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupCollageMattingBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attach, leaving the root without parent-derived layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupCollageMattingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params; attachment is a separate step below that
        // requires a non-null parent when true.
        View root = inflater.inflate(R.layout.popup_collage_matting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopupCollageMattingBinding bind(@NonNull View rootView) {
        int id;
        // The first null lookup breaks out with id still set to it. For example, a missing
        // loadView means tvMattingTip is never looked up and the message names loadView.
        missingId: {
            id = R.id.btnCancelMatting;
            TextView btnCancelMatting = ViewBindings.findChildViewById(rootView, id);
            if (btnCancelMatting == null) {
                break missingId;
            }

            id = R.id.loadView;
            ZLoadingView loadView = ViewBindings.findChildViewById(rootView, id);
            if (loadView == null) {
                break missingId;
            }

            id = R.id.tvMattingTip;
            TextView tvMattingTip = ViewBindings.findChildViewById(rootView, id);
            if (tvMattingTip == null) {
                break missingId;
            }

            // The FrameLayout cast on the root happens only after all three children are found.
            return new PopupCollageMattingBinding((FrameLayout) rootView, btnCancelMatting,
                    loadView, tvMattingTip);
        }
        // Turns the missing int id into its full resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
