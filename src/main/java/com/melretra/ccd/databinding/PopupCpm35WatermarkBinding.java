/*
 * Wraps the popup_cpm35_watermark layout, exposing its LinearLayout root and twelve required
 * descendants. Those are two plain Views, five ImageViews, one TextView, two ConstraintLayouts and
 * two LinearLayouts. A thirteenth public field, watermarkPanel, is the root itself, so it and
 * getRoot return one view. Both inflate overloads end in bind. bind searches the twelve ids in a
 * fixed order, throws on the first missing one, and casts the root only after all are found.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class PopupCpm35WatermarkBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Declared as plain View, so any view type with this id satisfies the lookup, and callers get
     * no subtype methods.
     */
    @NonNull
    public final View anchorDate;

    @NonNull
    public final View anchorNone;

    @NonNull
    public final ImageView badgeDate;

    @NonNull
    public final ImageView badgeNone;

    @NonNull
    public final TextView clearView;

    /**
     * Typed ImageView despite its name, so callers can set images on it but not text.
     */
    @NonNull
    public final ImageView dateText;

    /**
     * optionDate and optionNone are ConstraintLayout containers, each paired by name with its
     * anchor and badge fields.
     */
    @NonNull
    public final ConstraintLayout optionDate;

    @NonNull
    public final ConstraintLayout optionNone;

    /**
     * radioCreated and radioNow are ImageViews, not radio button widgets, so any checked state
     * must be shown by changing their images.
     */
    @NonNull
    public final ImageView radioCreated;

    @NonNull
    public final ImageView radioNow;

    @NonNull
    public final LinearLayout rowUseCreated;

    @NonNull
    public final LinearLayout rowUseNow;

    /**
     * Not a looked-up child: bind fills it with the root cast to LinearLayout, the same object as
     * rootView.
     */
    @NonNull
    public final LinearLayout watermarkPanel;

    /**
     * Private; bind is the only caller and supplies fourteen non-null views in this parameter
     * order.
     */
    private PopupCpm35WatermarkBinding(@NonNull LinearLayout rootView, @NonNull View anchorDate,
            @NonNull View anchorNone, @NonNull ImageView badgeDate, @NonNull ImageView badgeNone,
            @NonNull TextView clearView, @NonNull ImageView dateText,
            @NonNull ConstraintLayout optionDate, @NonNull ConstraintLayout optionNone,
            @NonNull ImageView radioCreated, @NonNull ImageView radioNow,
            @NonNull LinearLayout rowUseCreated, @NonNull LinearLayout rowUseNow,
            @NonNull LinearLayout watermarkPanel) {
        this.rootView = rootView;
        this.anchorDate = anchorDate;
        this.anchorNone = anchorNone;
        this.badgeDate = badgeDate;
        this.badgeNone = badgeNone;
        this.clearView = clearView;
        this.dateText = dateText;
        this.optionDate = optionDate;
        this.optionNone = optionNone;
        this.radioCreated = radioCreated;
        this.radioNow = radioNow;
        this.rowUseCreated = rowUseCreated;
        this.rowUseNow = rowUseNow;
        this.watermarkPanel = watermarkPanel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupCpm35WatermarkBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root has no layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupCpm35WatermarkBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached, then adds to parent by hand when attachToParent is true; that case
        // requires a non-null parent or addView throws.
        View root = inflater.inflate(R.layout.popup_cpm35_watermark, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopupCpm35WatermarkBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in field order, from anchorDate to rowUseNow, and the first null one breaks
        // out with id set to it. For example, if radioCreated is missing, eight lookups succeed
        // first, and radioNow, rowUseCreated and rowUseNow are skipped.
        missingId: {
            id = R.id.anchorDate;
            View anchorDate = ViewBindings.findChildViewById(rootView, id);
            if (anchorDate == null) {
                break missingId;
            }

            id = R.id.anchorNone;
            View anchorNone = ViewBindings.findChildViewById(rootView, id);
            if (anchorNone == null) {
                break missingId;
            }

            id = R.id.badgeDate;
            ImageView badgeDate = ViewBindings.findChildViewById(rootView, id);
            if (badgeDate == null) {
                break missingId;
            }

            id = R.id.badgeNone;
            ImageView badgeNone = ViewBindings.findChildViewById(rootView, id);
            if (badgeNone == null) {
                break missingId;
            }

            id = R.id.clearView;
            TextView clearView = ViewBindings.findChildViewById(rootView, id);
            if (clearView == null) {
                break missingId;
            }

            id = R.id.dateText;
            ImageView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.optionDate;
            ConstraintLayout optionDate = ViewBindings.findChildViewById(rootView, id);
            if (optionDate == null) {
                break missingId;
            }

            id = R.id.optionNone;
            ConstraintLayout optionNone = ViewBindings.findChildViewById(rootView, id);
            if (optionNone == null) {
                break missingId;
            }

            id = R.id.radioCreated;
            ImageView radioCreated = ViewBindings.findChildViewById(rootView, id);
            if (radioCreated == null) {
                break missingId;
            }

            id = R.id.radioNow;
            ImageView radioNow = ViewBindings.findChildViewById(rootView, id);
            if (radioNow == null) {
                break missingId;
            }

            id = R.id.rowUseCreated;
            LinearLayout rowUseCreated = ViewBindings.findChildViewById(rootView, id);
            if (rowUseCreated == null) {
                break missingId;
            }

            id = R.id.rowUseNow;
            LinearLayout rowUseNow = ViewBindings.findChildViewById(rootView, id);
            if (rowUseNow == null) {
                break missingId;
            }

            // Taken from the root rather than searched for. Because this cast comes after all
            // twelve lookups, a root that is not a LinearLayout throws ClassCastException only
            // when every child exists.
            LinearLayout watermarkPanel = (LinearLayout) rootView;

            return new PopupCpm35WatermarkBinding((LinearLayout) rootView, anchorDate, anchorNone,
                    badgeDate, badgeNone, clearView, dateText, optionDate, optionNone, radioCreated,
                    radioNow, rowUseCreated, rowUseNow, watermarkPanel);
        }
        // The missing id is turned into its full resource name, e.g.
        // "com.melretra.ccd:id/radioCreated", for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
