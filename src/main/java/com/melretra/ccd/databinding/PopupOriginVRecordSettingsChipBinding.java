/*
 * Wraps the popup_origin_v_record_settings_chip layout: a FrameLayout root holding an ImageView
 * badge and a TextView label. inflate produces the root view and passes it to bind, which finds
 * both children by id. If either child is missing, bind throws a NullPointerException that names
 * the missing id instead of returning a partial binding.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

/**
 * Binds one reusable “pill chip” row.
 */
public final class PopupOriginVRecordSettingsChipBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView chipBadge;

    @NonNull
    public final TextView chipLabel;

    /**
     * Not found by id; bind assigns the root itself, so this is the same view getRoot() returns.
     */
    @NonNull
    public final FrameLayout chipRoot;

    private PopupOriginVRecordSettingsChipBinding(@NonNull FrameLayout rootView, @NonNull ImageView chipBadge,
            @NonNull TextView chipLabel, @NonNull FrameLayout chipRoot) {
        this.rootView = rootView;
        this.chipBadge = chipBadge;
        this.chipLabel = chipLabel;
        this.chipRoot = chipRoot;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupOriginVRecordSettingsChipBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupOriginVRecordSettingsChipBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false so the returned view is the chip's root, not the
        // parent. The parent, if any, only supplies layout params until addView runs.
        View root = inflater.inflate(R.layout.popup_origin_v_record_settings_chip, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopupOriginVRecordSettingsChipBinding bind(@NonNull View rootView) {
        // Records the last id tried, so the error after the block can name the child that was not
        // found.
        int id;
        missingId: {
        id = R.id.chipBadge;
        ImageView chipBadge = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (chipBadge == null) {
            break missingId;
        }

        id = R.id.chipLabel;
        TextView chipLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (chipLabel == null) {
            break missingId;
        }

        // Throws ClassCastException if the root is not a FrameLayout. Both chipRoot and rootView
        // come from this one cast.
        FrameLayout chipRoot = (FrameLayout) rootView;

        return new PopupOriginVRecordSettingsChipBinding((FrameLayout) rootView, chipBadge, chipLabel, chipRoot);
        }
        // For example, if chipLabel is missing, id holds chipLabel's id and that resource name is
        // appended to the message.
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }
}
