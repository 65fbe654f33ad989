/*
 * Wraps the popup_dcr_record_settings view tree and holds typed references to its LinearLayout
 * root and eight child views, so callers can skip repeated lookups. Either inflate overload builds
 * the tree and passes it to bind. Bind resolves each child by id in a fixed order and then calls
 * the private constructor. All fields are final and set once, and the root is stored twice, as
 * rootView and as dcrSettingsRoot.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

/**
 * 录制设置弹层 ({@code R.layout.popup_dcr_record_settings})。
 */
public final class PopupDcrRecordSettingsBinding implements ViewBinding {
    /**
     * The same object as dcrSettingsRoot; it stays private and is exposed only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Not looked up by id: bind assigns the root view itself here, so it is the same object as
     * rootView.
     */
    @NonNull
    public final LinearLayout dcrSettingsRoot;

    @NonNull
    public final LinearLayout ratioRow;

    @NonNull
    public final ImageView watermarkBadgeOff;

    @NonNull
    public final ImageView watermarkBadgeOn;

    @NonNull
    public final ConstraintLayout watermarkCellOff;

    @NonNull
    public final ConstraintLayout watermarkCellOn;

    @NonNull
    public final TextView watermarkClearView;

    @NonNull
    public final FrameLayout watermarkPreviewBox;

    @NonNull
    public final TextView watermarkTimerPreview;

    private PopupDcrRecordSettingsBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout dcrSettingsRoot, @NonNull LinearLayout ratioRow,
            @NonNull ImageView watermarkBadgeOff, @NonNull ImageView watermarkBadgeOn,
            @NonNull ConstraintLayout watermarkCellOff,
            @NonNull ConstraintLayout watermarkCellOn, @NonNull TextView watermarkClearView,
            @NonNull FrameLayout watermarkPreviewBox, @NonNull TextView watermarkTimerPreview) {
        this.rootView = rootView;
        this.dcrSettingsRoot = dcrSettingsRoot;
        this.ratioRow = ratioRow;
        this.watermarkBadgeOff = watermarkBadgeOff;
        this.watermarkBadgeOn = watermarkBadgeOn;
        this.watermarkCellOff = watermarkCellOff;
        this.watermarkCellOn = watermarkCellOn;
        this.watermarkClearView = watermarkClearView;
        this.watermarkPreviewBox = watermarkPreviewBox;
        this.watermarkTimerPreview = watermarkTimerPreview;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with no parent and no attach, so the returned root is detached and gets no layout
     * params from a parent.
     */
    @NonNull
    public static PopupDcrRecordSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupDcrRecordSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false even when attaching, because inflate with attach true returns the parent
        // instead of the new root; the parent still supplies the root's layout params. When
        // attachToParent is true, parent must be non-null, because addView is called on it.
        View view = inflater.inflate(R.layout.popup_dcr_record_settings, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static PopupDcrRecordSettingsBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        missingId: {
            // This cast runs before any id lookup, so a root that is not a LinearLayout fails with
            // ClassCastException before any missing child is reported.
            LinearLayout dcrSettingsRoot = (LinearLayout) rootView;

            // Each step stores the id before its lookup, so a null result that breaks out leaves
            // id naming that view. Only the first missing view in this order is reported: if
            // watermarkBadgeOn and watermarkPreviewBox are both absent, the message names
            // watermarkBadgeOn.
            id = R.id.ratioRow;
            // The result is cast to the declared type on assignment, so a view with this id but a
            // different class throws ClassCastException instead of breaking out.
            LinearLayout ratioRow = ViewBindings.findChildViewById(rootView, id);
            if (ratioRow == null) {
                break missingId;
            }

            id = R.id.watermarkBadgeOff;
            ImageView watermarkBadgeOff = ViewBindings.findChildViewById(rootView, id);
            if (watermarkBadgeOff == null) {
                break missingId;
            }

            id = R.id.watermarkBadgeOn;
            ImageView watermarkBadgeOn = ViewBindings.findChildViewById(rootView, id);
            if (watermarkBadgeOn == null) {
                break missingId;
            }

            id = R.id.watermarkCellOff;
            ConstraintLayout watermarkCellOff = ViewBindings.findChildViewById(rootView, id);
            if (watermarkCellOff == null) {
                break missingId;
            }

            id = R.id.watermarkCellOn;
            ConstraintLayout watermarkCellOn = ViewBindings.findChildViewById(rootView, id);
            if (watermarkCellOn == null) {
                break missingId;
            }

            id = R.id.watermarkClearView;
            TextView watermarkClearView = ViewBindings.findChildViewById(rootView, id);
            if (watermarkClearView == null) {
                break missingId;
            }

            id = R.id.watermarkPreviewBox;
            FrameLayout watermarkPreviewBox = ViewBindings.findChildViewById(rootView, id);
            if (watermarkPreviewBox == null) {
                break missingId;
            }

            id = R.id.watermarkTimerPreview;
            TextView watermarkTimerPreview = ViewBindings.findChildViewById(rootView, id);
            if (watermarkTimerPreview == null) {
                break missingId;
            }

            return new PopupDcrRecordSettingsBinding((LinearLayout) rootView, dcrSettingsRoot,
                    ratioRow, watermarkBadgeOff, watermarkBadgeOn, watermarkCellOff, watermarkCellOn,
                    watermarkClearView, watermarkPreviewBox, watermarkTimerPreview);
        }
        // Reached only through a break, with id holding the first missing view; getResourceName
        // turns it into the full resource name used in the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
