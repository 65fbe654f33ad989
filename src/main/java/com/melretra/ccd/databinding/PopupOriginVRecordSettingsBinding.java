/*
 * Holds typed references to the views of the popup_origin_v_record_settings layout and builds them
 * in one pass. Either inflate overload inflates the layout, can add it to a parent, and then hands
 * the root to bind. bind looks up each required child by id, in order, and stops at the first one
 * it cannot find. A complete set is passed to the private constructor. A missing child ends in a
 * NullPointerException that names its resource, so a binding never holds a null field.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

/**
 * Binds the settings-panel popup that houses resolution / ratio / fps rows and
 * audio enable/disable chips.
 */
public final class PopupOriginVRecordSettingsBinding implements ViewBinding {
    /**
     * Returned by getRoot(); it is the same object bind stores in originVSettingsRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView audioBadgeMute;

    @NonNull
    public final ImageView audioBadgeOn;

    @NonNull
    public final FrameLayout audioCellMute;

    @NonNull
    public final FrameLayout audioCellOn;

    @NonNull
    public final LinearLayout fpsRow;

    /**
     * bind does not look this up by id; it is the root view itself, so this and getRoot() refer to
     * one LinearLayout.
     */
    @NonNull
    public final LinearLayout originVSettingsRoot;

    @NonNull
    public final LinearLayout ratioRow;

    @NonNull
    public final LinearLayout resolutionRow;

    private PopupOriginVRecordSettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageView audioBadgeMute,
            @NonNull ImageView audioBadgeOn, @NonNull FrameLayout audioCellMute,
            @NonNull FrameLayout audioCellOn, @NonNull LinearLayout fpsRow,
            @NonNull LinearLayout originVSettingsRoot, @NonNull LinearLayout ratioRow,
            @NonNull LinearLayout resolutionRow) {
        this.rootView = rootView;
        this.audioBadgeMute = audioBadgeMute;
        this.audioBadgeOn = audioBadgeOn;
        this.audioCellMute = audioCellMute;
        this.audioCellOn = audioCellOn;
        this.fpsRow = fpsRow;
        this.originVSettingsRoot = originVSettingsRoot;
        this.ratioRow = ratioRow;
        this.resolutionRow = resolutionRow;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and does not attach, so the caller must add getRoot() to a view
     * tree.
     */
    @NonNull
    public static PopupOriginVRecordSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupOriginVRecordSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater returning the layout's own root rather than the parent,
        // which bind needs; a non-null parent still supplies layout params. Attaching happens
        // separately below.
        View root = inflater.inflate(R.layout.popup_origin_v_record_settings, parent, false);
        // When attachToParent is true, parent must be non-null, otherwise the addView call throws
        // a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopupOriginVRecordSettingsBinding bind(@NonNull View rootView) {
        // Set just before each lookup, so when a lookup fails and breaks out, id still holds the
        // id of the view that was missing.
        int id;
        // Any break leaves this labeled block before the constructor runs and falls through to the
        // throw below it.
        missingId: {
        id = R.id.audioBadgeMute;
        ImageView audioBadgeMute = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (audioBadgeMute == null) {
            break missingId;
        }

        id = R.id.audioBadgeOn;
        ImageView audioBadgeOn = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (audioBadgeOn == null) {
            break missingId;
        }

        id = R.id.audioCellMute;
        FrameLayout audioCellMute = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (audioCellMute == null) {
            break missingId;
        }

        id = R.id.audioCellOn;
        FrameLayout audioCellOn = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (audioCellOn == null) {
            break missingId;
        }

        id = R.id.fpsRow;
        LinearLayout fpsRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (fpsRow == null) {
            break missingId;
        }

        // The cast throws ClassCastException if the view passed in is not a LinearLayout.
        LinearLayout originVSettingsRoot = (LinearLayout) rootView;

        id = R.id.ratioRow;
        LinearLayout ratioRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (ratioRow == null) {
            break missingId;
        }

        id = R.id.resolutionRow;
        LinearLayout resolutionRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (resolutionRow == null) {
            break missingId;
        }

        return new PopupOriginVRecordSettingsBinding((LinearLayout) rootView, audioBadgeMute, audioBadgeOn,
                audioCellMute, audioCellOn, fpsRow, originVSettingsRoot, ratioRow, resolutionRow);
        }
        // For example, if ratioRow is absent, id still holds ratioRow's id, the message ends with
        // that resource name, and resolutionRow is never looked up.
        String missingId2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId2));
    }
}
