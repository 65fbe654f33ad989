/*
 * Binds the popup_grf_watermark layout: a LinearLayout root plus twenty-eight child views. The
 * code types them as plain View anchors and previews, ImageView badges, TextViews and
 * ConstraintLayout options, with the anchor, badge and option groups sharing one seven-way naming
 * set. Inflate builds the tree and hands it to bind, which resolves the children by id in
 * declaration order and stops at the first one missing. Only when all twenty-eight resolve does it
 * wrap the root, stored as both rootView and watermarkPanel, in a new instance with final fields.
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

/**
 * GRF 水印设置弹层 ({@code R.layout.popup_grf_watermark})。
 */
public final class PopupGrfWatermarkBinding implements ViewBinding {
    /**
     * The same object as watermarkPanel; returned by getRoot to satisfy ViewBinding.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The anchor fields are typed as plain View, so bind accepts any view class carrying these
     * ids; only their presence is checked, never their class.
     */
    @NonNull
    public final View anchorColorB;

    @NonNull
    public final View anchorColorW;

    @NonNull
    public final View anchorDate;

    @NonNull
    public final View anchorDateTime;

    @NonNull
    public final View anchorDirH;

    @NonNull
    public final View anchorDirV;

    @NonNull
    public final View anchorNone;

    /**
     * The badges are ImageViews, so a view with one of these ids that is not an ImageView throws
     * ClassCastException in bind rather than the missing-view NullPointerException.
     */
    @NonNull
    public final ImageView badgeColorBlack;

    @NonNull
    public final ImageView badgeColorWhite;

    @NonNull
    public final ImageView badgeDate;

    @NonNull
    public final ImageView badgeDateTime;

    @NonNull
    public final ImageView badgeDirH;

    @NonNull
    public final ImageView badgeDirV;

    @NonNull
    public final ImageView badgeNone;

    /**
     * clearView, dateText and dateTimeText must be TextView or a subclass; a Button or EditText
     * with these ids would also pass, since both extend TextView.
     */
    @NonNull
    public final TextView clearView;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final TextView dateTimeText;

    /**
     * The options are androidx ConstraintLayout, so the layout must use that class or a subclass
     * for these ids; any other layout class fails the cast in bind.
     */
    @NonNull
    public final ConstraintLayout optionColorBlack;

    @NonNull
    public final ConstraintLayout optionColorWhite;

    @NonNull
    public final ConstraintLayout optionDate;

    @NonNull
    public final ConstraintLayout optionDateTime;

    @NonNull
    public final ConstraintLayout optionDirH;

    @NonNull
    public final ConstraintLayout optionDirV;

    @NonNull
    public final ConstraintLayout optionNone;

    /**
     * Previews exist only for the ColorBlack, ColorWhite, DirH and DirV suffixes; like the
     * anchors, they are plain View and checked for presence only.
     */
    @NonNull
    public final View previewColorBlack;

    @NonNull
    public final View previewColorWhite;

    @NonNull
    public final View previewDirH;

    @NonNull
    public final View previewDirV;

    /**
     * Not looked up by id: bind casts the root itself into this field after every child resolves,
     * so it is the same object as rootView.
     */
    @NonNull
    public final LinearLayout watermarkPanel;

    /**
     * Only stores references; every argument comes from bind, which has already checked each one
     * for null, so the constructor does no validation of its own.
     */
    private PopupGrfWatermarkBinding(@NonNull LinearLayout rootView, @NonNull View anchorColorB,
            @NonNull View anchorColorW, @NonNull View anchorDate, @NonNull View anchorDateTime,
            @NonNull View anchorDirH, @NonNull View anchorDirV, @NonNull View anchorNone,
            @NonNull ImageView badgeColorBlack, @NonNull ImageView badgeColorWhite,
            @NonNull ImageView badgeDate, @NonNull ImageView badgeDateTime,
            @NonNull ImageView badgeDirH, @NonNull ImageView badgeDirV,
            @NonNull ImageView badgeNone, @NonNull TextView clearView, @NonNull TextView dateText,
            @NonNull TextView dateTimeText, @NonNull ConstraintLayout optionColorBlack,
            @NonNull ConstraintLayout optionColorWhite, @NonNull ConstraintLayout optionDate,
            @NonNull ConstraintLayout optionDateTime, @NonNull ConstraintLayout optionDirH,
            @NonNull ConstraintLayout optionDirV, @NonNull ConstraintLayout optionNone,
            @NonNull View previewColorBlack, @NonNull View previewColorWhite,
            @NonNull View previewDirH, @NonNull View previewDirV,
            @NonNull LinearLayout watermarkPanel) {
        this.rootView = rootView;
        this.anchorColorB = anchorColorB;
        this.anchorColorW = anchorColorW;
        this.anchorDate = anchorDate;
        this.anchorDateTime = anchorDateTime;
        this.anchorDirH = anchorDirH;
        this.anchorDirV = anchorDirV;
        this.anchorNone = anchorNone;
        this.badgeColorBlack = badgeColorBlack;
        this.badgeColorWhite = badgeColorWhite;
        this.badgeDate = badgeDate;
        this.badgeDateTime = badgeDateTime;
        this.badgeDirH = badgeDirH;
        this.badgeDirV = badgeDirV;
        this.badgeNone = badgeNone;
        this.clearView = clearView;
        this.dateText = dateText;
        this.dateTimeText = dateTimeText;
        this.optionColorBlack = optionColorBlack;
        this.optionColorWhite = optionColorWhite;
        this.optionDate = optionDate;
        this.optionDateTime = optionDateTime;
        this.optionDirH = optionDirH;
        this.optionDirV = optionDirV;
        this.optionNone = optionNone;
        this.previewColorBlack = previewColorBlack;
        this.previewColorWhite = previewColorWhite;
        this.previewDirH = previewDirH;
        this.previewDirV = previewDirV;
        this.watermarkPanel = watermarkPanel;
    }

    /**
     * Returns the LinearLayout type rather than View, so callers can use layout-specific methods
     * without a cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The detached form: no parent and no attach, so the root gets no layout params from a parent.
     */
    @NonNull
    public static PopupGrfWatermarkBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupGrfWatermarkBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false so that the inflated root, not the parent, is what bind receives;
        // the parent only informs layout params, and attachToParent true with a null parent fails
        // at addView.
        View view = inflater.inflate(R.layout.popup_grf_watermark, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static PopupGrfWatermarkBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        missingId: {
            // Checks run in the order the fields are declared, and id is assigned before each
            // lookup so a break leaves it naming the first absent view; if badgeNone and
            // previewDirV are both missing, the message reports badgeNone.
            id = R.id.anchorColorB;
            View anchorColorB = ViewBindings.findChildViewById(rootView, id);
            if (anchorColorB == null) {
                break missingId;
            }

            id = R.id.anchorColorW;
            View anchorColorW = ViewBindings.findChildViewById(rootView, id);
            if (anchorColorW == null) {
                break missingId;
            }

            id = R.id.anchorDate;
            View anchorDate = ViewBindings.findChildViewById(rootView, id);
            if (anchorDate == null) {
                break missingId;
            }

            id = R.id.anchorDateTime;
            View anchorDateTime = ViewBindings.findChildViewById(rootView, id);
            if (anchorDateTime == null) {
                break missingId;
            }

            id = R.id.anchorDirH;
            View anchorDirH = ViewBindings.findChildViewById(rootView, id);
            if (anchorDirH == null) {
                break missingId;
            }

            id = R.id.anchorDirV;
            View anchorDirV = ViewBindings.findChildViewById(rootView, id);
            if (anchorDirV == null) {
                break missingId;
            }

            id = R.id.anchorNone;
            View anchorNone = ViewBindings.findChildViewById(rootView, id);
            if (anchorNone == null) {
                break missingId;
            }

            id = R.id.badgeColorBlack;
            ImageView badgeColorBlack = ViewBindings.findChildViewById(rootView, id);
            if (badgeColorBlack == null) {
                break missingId;
            }

            id = R.id.badgeColorWhite;
            ImageView badgeColorWhite = ViewBindings.findChildViewById(rootView, id);
            if (badgeColorWhite == null) {
                break missingId;
            }

            id = R.id.badgeDate;
            ImageView badgeDate = ViewBindings.findChildViewById(rootView, id);
            if (badgeDate == null) {
                break missingId;
            }

            id = R.id.badgeDateTime;
            ImageView badgeDateTime = ViewBindings.findChildViewById(rootView, id);
            if (badgeDateTime == null) {
                break missingId;
            }

            id = R.id.badgeDirH;
            ImageView badgeDirH = ViewBindings.findChildViewById(rootView, id);
            if (badgeDirH == null) {
                break missingId;
            }

            id = R.id.badgeDirV;
            ImageView badgeDirV = ViewBindings.findChildViewById(rootView, id);
            if (badgeDirV == null) {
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
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.dateTimeText;
            TextView dateTimeText = ViewBindings.findChildViewById(rootView, id);
            if (dateTimeText == null) {
                break missingId;
            }

            id = R.id.optionColorBlack;
            ConstraintLayout optionColorBlack = ViewBindings.findChildViewById(rootView, id);
            if (optionColorBlack == null) {
                break missingId;
            }

            id = R.id.optionColorWhite;
            ConstraintLayout optionColorWhite = ViewBindings.findChildViewById(rootView, id);
            if (optionColorWhite == null) {
                break missingId;
            }

            id = R.id.optionDate;
            ConstraintLayout optionDate = ViewBindings.findChildViewById(rootView, id);
            if (optionDate == null) {
                break missingId;
            }

            id = R.id.optionDateTime;
            ConstraintLayout optionDateTime = ViewBindings.findChildViewById(rootView, id);
            if (optionDateTime == null) {
                break missingId;
            }

            id = R.id.optionDirH;
            ConstraintLayout optionDirH = ViewBindings.findChildViewById(rootView, id);
            if (optionDirH == null) {
                break missingId;
            }

            id = R.id.optionDirV;
            ConstraintLayout optionDirV = ViewBindings.findChildViewById(rootView, id);
            if (optionDirV == null) {
                break missingId;
            }

            id = R.id.optionNone;
            ConstraintLayout optionNone = ViewBindings.findChildViewById(rootView, id);
            if (optionNone == null) {
                break missingId;
            }

            // The previews are looked up last, so a missing preview is reported only when every
            // anchor, badge, text view and option was found.
            id = R.id.previewColorBlack;
            View previewColorBlack = ViewBindings.findChildViewById(rootView, id);
            if (previewColorBlack == null) {
                break missingId;
            }

            id = R.id.previewColorWhite;
            View previewColorWhite = ViewBindings.findChildViewById(rootView, id);
            if (previewColorWhite == null) {
                break missingId;
            }

            id = R.id.previewDirH;
            View previewDirH = ViewBindings.findChildViewById(rootView, id);
            if (previewDirH == null) {
                break missingId;
            }

            id = R.id.previewDirV;
            View previewDirV = ViewBindings.findChildViewById(rootView, id);
            if (previewDirV == null) {
                break missingId;
            }

            // The root is cast only after all twenty-eight lookups, so a missing child is reported
            // before a root of the wrong class fails with ClassCastException.
            LinearLayout watermarkPanel = (LinearLayout) rootView;

            // The root is passed twice, once as rootView and once as watermarkPanel, matching the
            // constructor's first and last parameters.
            return new PopupGrfWatermarkBinding((LinearLayout) rootView, anchorColorB, anchorColorW,
                    anchorDate, anchorDateTime, anchorDirH, anchorDirV, anchorNone, badgeColorBlack,
                    badgeColorWhite, badgeDate, badgeDateTime, badgeDirH, badgeDirV, badgeNone,
                    clearView, dateText, dateTimeText, optionColorBlack, optionColorWhite,
                    optionDate, optionDateTime, optionDirH, optionDirV, optionNone,
                    previewColorBlack, previewColorWhite, previewDirH, previewDirV, watermarkPanel);
        }
        // Reached only by a break; getResourceName turns the stored id into its full resource name
        // for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
