/*
 * Wraps the popup_ccdr_menu layout, exposing its LinearLayout root and seven required children.
 * The children are typed as two FrameLayouts, two TextViews, one LinearLayout and two ImageViews.
 * Both inflate overloads end in bind. bind looks the children up in a fixed order and builds the
 * holder only when all seven exist; otherwise it throws with the first missing child's resource
 * name. The root is not checked for type until every lookup has passed.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class PopupCcdrMenuBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Each field's declared type must match the view type in the layout, since the lookup result
     * is assigned straight to that type.
     */
    @NonNull
    public final FrameLayout btnGridToggle;

    @NonNull
    public final FrameLayout btnMenuSettings;

    /**
     * Typed TextView even though the name reads as a button, so callers get text methods on it
     * directly.
     */
    @NonNull
    public final TextView btnModeFrame;

    /**
     * A LinearLayout container, unlike btnModeFrame, which is a TextView.
     */
    @NonNull
    public final LinearLayout btnModeFullscreen;

    @NonNull
    public final ImageView iconGrid;

    @NonNull
    public final TextView tvZoomModeLabel;

    @NonNull
    public final ImageView typeImage;

    /**
     * Private; only bind builds instances, and it passes each child only after a non-null lookup.
     */
    private PopupCcdrMenuBinding(@NonNull LinearLayout rootView,
            @NonNull FrameLayout btnGridToggle, @NonNull FrameLayout btnMenuSettings,
            @NonNull TextView btnModeFrame, @NonNull LinearLayout btnModeFullscreen,
            @NonNull ImageView iconGrid, @NonNull TextView tvZoomModeLabel,
            @NonNull ImageView typeImage) {
        this.rootView = rootView;
        this.btnGridToggle = btnGridToggle;
        this.btnMenuSettings = btnMenuSettings;
        this.btnModeFrame = btnModeFrame;
        this.btnModeFullscreen = btnModeFullscreen;
        this.iconGrid = iconGrid;
        this.tvZoomModeLabel = tvZoomModeLabel;
        this.typeImage = typeImage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupCcdrMenuBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent means the inflated root gets no layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupCcdrMenuBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached and attaches afterwards if asked. With attachToParent true the parent
        // must be non-null, or addView throws.
        View root = inflater.inflate(R.layout.popup_ccdr_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopupCcdrMenuBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores the id, looks it up, and breaks on null. The order fixes which child is
        // reported: if iconGrid is missing, the first four lookups pass, the break leaves id at
        // iconGrid, and tvZoomModeLabel and typeImage are never searched for.
        missingId: {
            id = R.id.btnGridToggle;
            FrameLayout btnGridToggle = ViewBindings.findChildViewById(rootView, id);
            if (btnGridToggle == null) {
                break missingId;
            }

            id = R.id.btnMenuSettings;
            FrameLayout btnMenuSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnMenuSettings == null) {
                break missingId;
            }

            id = R.id.btnModeFrame;
            TextView btnModeFrame = ViewBindings.findChildViewById(rootView, id);
            if (btnModeFrame == null) {
                break missingId;
            }

            id = R.id.btnModeFullscreen;
            LinearLayout btnModeFullscreen = ViewBindings.findChildViewById(rootView, id);
            if (btnModeFullscreen == null) {
                break missingId;
            }

            id = R.id.iconGrid;
            ImageView iconGrid = ViewBindings.findChildViewById(rootView, id);
            if (iconGrid == null) {
                break missingId;
            }

            id = R.id.tvZoomModeLabel;
            TextView tvZoomModeLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvZoomModeLabel == null) {
                break missingId;
            }

            id = R.id.typeImage;
            ImageView typeImage = ViewBindings.findChildViewById(rootView, id);
            if (typeImage == null) {
                break missingId;
            }

            // The LinearLayout cast happens only after all seven children are found, so a wrongly
            // typed root is reported after any missing child.
            return new PopupCcdrMenuBinding((LinearLayout) rootView, btnGridToggle, btnMenuSettings,
                    btnModeFrame, btnModeFullscreen, iconGrid, tvZoomModeLabel, typeImage);
        }
        // getResourceName yields a name such as "com.melretra.ccd:id/iconGrid", which is appended
        // to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
