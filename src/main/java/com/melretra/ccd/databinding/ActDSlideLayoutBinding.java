/*
 * Wraps the view tree inflated from R.layout.act_d_slide_layout and gives callers typed fields for
 * views found in it by id, so no caller needs findViewById or casts. Both inflate overloads
 * inflate the layout and pass its root to bind. bind looks every id up in a fixed order and calls
 * the private constructor only after all of them are found. A missing id ends bind with a
 * NullPointerException naming that id, so an instance never holds a null field. getRoot returns
 * the root ConstraintLayout for the caller to attach or display.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;
import com.melretra.ccd.view.ZoomFrameView;

/**
 * Instances cannot change: every field is final and is set once in the private constructor, which
 * only bind calls, so a binding keeps pointing at the same views for its whole life.
 */
public final class ActDSlideLayoutBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot; it is the view passed to bind, cast to
     * ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Each public field holds the view whose R.id has the same name; bind has already rejected a
     * null lookup for it, so callers may use these fields without null checks.
     */
    @NonNull
    public final ImageView backClick;

    @NonNull
    public final ImageView btnExposureBack;

    @NonNull
    public final ImageView btnFlash;

    @NonNull
    public final ImageView btnGallery;

    /**
     * Declared as FrameLayout, unlike the ImageView fields around it, so the layout must give
     * R.id.btnShutter a FrameLayout (or a subclass) or the cast inside bind fails.
     */
    @NonNull
    public final FrameLayout btnShutter;

    @NonNull
    public final ImageView btnSwitchCamera;

    @NonNull
    public final ImageView btnTimer;

    /**
     * btnTimer10s, btnTimer3s and btnTimer5s are all TextView, so the compiler cannot catch them
     * being swapped in the constructor call; their order there must match the parameter order.
     */
    @NonNull
    public final TextView btnTimer10s;

    @NonNull
    public final TextView btnTimer3s;

    @NonNull
    public final TextView btnTimer5s;

    @NonNull
    public final ImageView btnTimerOff;

    @NonNull
    public final TextView btnTopMore;

    @NonNull
    public final ImageView dpClick;

    @NonNull
    public final LinearLayout exposureBar;

    @NonNull
    public final LinearLayout exposureControlRow;

    @NonNull
    public final SeekBar exposureSeekBar;

    @NonNull
    public final LinearLayout functionLayout;

    /**
     * gridOverlay and zoomFrame share the class ZoomFrameView but are looked up by separate ids,
     * so they are two distinct view objects.
     */
    @NonNull
    public final ZoomFrameView gridOverlay;

    @NonNull
    public final ImageView iconExposure;

    @NonNull
    public final ImageView ivLightIcon;

    @NonNull
    public final LinearLayout lightClick;

    @NonNull
    public final LinearLayout modeActionRow;

    /**
     * Found beneath the root by its own id, so it is a different object from rootView even though
     * both are ConstraintLayouts.
     */
    @NonNull
    public final ConstraintLayout previewContainer;

    /**
     * Typed as CameraX's PreviewView, so code that drives the camera preview can use it without a
     * cast.
     */
    @NonNull
    public final PreviewView previewView;

    /**
     * Typed only as View, so bind accepts any view class for this id, and callers reach only View
     * methods without casting.
     */
    @NonNull
    public final View retroOverlay;

    @NonNull
    public final FrameLayout savingOverlay;

    @NonNull
    public final ProgressBar savingProgress;

    @NonNull
    public final ImageView setClick;

    @NonNull
    public final LinearLayout shutterRow;

    /**
     * Like retroOverlay, held as a plain View, so any view class in the layout satisfies bind.
     */
    @NonNull
    public final View takePictureView;

    @NonNull
    public final ImageView thumbPreview;

    @NonNull
    public final LinearLayout timerOptionsRow;

    @NonNull
    public final TextView tvCountdown;

    @NonNull
    public final TextView tvFocalLength;

    @NonNull
    public final TextView tvLightValue;

    @NonNull
    public final TextView tvTemp;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final ZoomFrameView zoomFrame;

    /**
     * Parameters follow the same order as the fields and as the argument list at the end of bind.
     * Those two lists must stay in step, because neighbouring parameters often share a type and a
     * swap would still compile.
     */
    private ActDSlideLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backClick,
            @NonNull ImageView btnExposureBack, @NonNull ImageView btnFlash, @NonNull ImageView btnGallery,
            @NonNull FrameLayout btnShutter, @NonNull ImageView btnSwitchCamera,
            @NonNull ImageView btnTimer, @NonNull TextView btnTimer10s, @NonNull TextView btnTimer3s,
            @NonNull TextView btnTimer5s, @NonNull ImageView btnTimerOff,
            @NonNull TextView btnTopMore, @NonNull ImageView dpClick,
            @NonNull LinearLayout exposureBar, @NonNull LinearLayout exposureControlRow,
            @NonNull SeekBar exposureSeekBar, @NonNull LinearLayout functionLayout,
            @NonNull ZoomFrameView gridOverlay, @NonNull ImageView iconExposure,
            @NonNull ImageView ivLightIcon, @NonNull LinearLayout lightClick,
            @NonNull LinearLayout modeActionRow,
            @NonNull ConstraintLayout previewContainer,
            @NonNull PreviewView previewView,
            @NonNull View retroOverlay, @NonNull FrameLayout savingOverlay,
            @NonNull ProgressBar savingProgress, @NonNull ImageView setClick,
            @NonNull LinearLayout shutterRow, @NonNull View takePictureView,
            @NonNull ImageView thumbPreview, @NonNull LinearLayout timerOptionsRow,
            @NonNull TextView tvCountdown, @NonNull TextView tvFocalLength,
            @NonNull TextView tvLightValue, @NonNull TextView tvTemp, @NonNull TextView tvTitle,
            @NonNull ZoomFrameView zoomFrame) {
        this.rootView = rootView;
        this.backClick = backClick;
        this.btnExposureBack = btnExposureBack;
        this.btnFlash = btnFlash;
        this.btnGallery = btnGallery;
        this.btnShutter = btnShutter;
        this.btnSwitchCamera = btnSwitchCamera;
        this.btnTimer = btnTimer;
        this.btnTimer10s = btnTimer10s;
        this.btnTimer3s = btnTimer3s;
        this.btnTimer5s = btnTimer5s;
        this.btnTimerOff = btnTimerOff;
        this.btnTopMore = btnTopMore;
        this.dpClick = dpClick;
        this.exposureBar = exposureBar;
        this.exposureControlRow = exposureControlRow;
        this.exposureSeekBar = exposureSeekBar;
        this.functionLayout = functionLayout;
        this.gridOverlay = gridOverlay;
        this.iconExposure = iconExposure;
        this.ivLightIcon = ivLightIcon;
        this.lightClick = lightClick;
        this.modeActionRow = modeActionRow;
        this.previewContainer = previewContainer;
        this.previewView = previewView;
        this.retroOverlay = retroOverlay;
        this.savingOverlay = savingOverlay;
        this.savingProgress = savingProgress;
        this.setClick = setClick;
        this.shutterRow = shutterRow;
        this.takePictureView = takePictureView;
        this.thumbPreview = thumbPreview;
        this.timerOptionsRow = timerOptionsRow;
        this.tvCountdown = tvCountdown;
        this.tvFocalLength = tvFocalLength;
        this.tvLightValue = tvLightValue;
        this.tvTemp = tvTemp;
        this.tvTitle = tvTitle;
        this.zoomFrame = zoomFrame;
    }

    /**
     * Narrows the ViewBinding contract's View result to ConstraintLayout, the type bind cast the
     * root to.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent and no attach, so the root gets no layout params from a parent; the caller
     * must add it to a parent or set it as content.
     */
    @NonNull
    public static ActDSlideLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent is used only to build the root's layout params during inflation; when attachToParent
     * is true, parent must be non-null because addView is called on it.
     */
    @NonNull
    public static ActDSlideLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach; with attach set it would return parent
        // instead of the layout's own root, and bind would then search the wrong tree.
        View root = inflater.inflate(R.layout.act_d_slide_layout, parent, false);
        if (attachToParent) {
            // The root is added before bind runs, so the lookups happen on an already attached
            // view.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts a root inflated anywhere, not only by inflate; the root must be a ConstraintLayout,
     * and each required id must resolve to a view of its declared class beneath it.
     */
    @NonNull
    public static ActDSlideLayoutBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that after a break it still holds the id whose
        // lookup returned null.
        int id;
        // Every lookup that returns null breaks out of this block, skipping the remaining lookups
        // and the return, and control lands on the error path below; with every id present, the
        // block ends at the return and never falls through.
        missingId: {
            // Each step writes id before its lookup so the error path can name it.
            // findChildViewById's generic result is cast to the declared type, so a view of the
            // wrong class throws ClassCastException here instead of reaching the missing-id path.
            id = R.id.backClick;
            ImageView backClick = ViewBindings.findChildViewById(rootView, id);
            if (backClick == null) {
                break missingId;
            }

            id = R.id.btnExposureBack;
            ImageView btnExposureBack = ViewBindings.findChildViewById(rootView, id);
            if (btnExposureBack == null) {
                break missingId;
            }

            id = R.id.btnFlash;
            ImageView btnFlash = ViewBindings.findChildViewById(rootView, id);
            if (btnFlash == null) {
                break missingId;
            }

            id = R.id.btnGallery;
            ImageView btnGallery = ViewBindings.findChildViewById(rootView, id);
            if (btnGallery == null) {
                break missingId;
            }

            id = R.id.btnShutter;
            FrameLayout btnShutter = ViewBindings.findChildViewById(rootView, id);
            if (btnShutter == null) {
                break missingId;
            }

            id = R.id.btnSwitchCamera;
            ImageView btnSwitchCamera = ViewBindings.findChildViewById(rootView, id);
            if (btnSwitchCamera == null) {
                break missingId;
            }

            id = R.id.btnTimer;
            ImageView btnTimer = ViewBindings.findChildViewById(rootView, id);
            if (btnTimer == null) {
                break missingId;
            }

            id = R.id.btnTimer10s;
            TextView btnTimer10s = ViewBindings.findChildViewById(rootView, id);
            if (btnTimer10s == null) {
                break missingId;
            }

            id = R.id.btnTimer3s;
            TextView btnTimer3s = ViewBindings.findChildViewById(rootView, id);
            if (btnTimer3s == null) {
                break missingId;
            }

            id = R.id.btnTimer5s;
            TextView btnTimer5s = ViewBindings.findChildViewById(rootView, id);
            if (btnTimer5s == null) {
                break missingId;
            }

            id = R.id.btnTimerOff;
            ImageView btnTimerOff = ViewBindings.findChildViewById(rootView, id);
            if (btnTimerOff == null) {
                break missingId;
            }

            id = R.id.btnTopMore;
            TextView btnTopMore = ViewBindings.findChildViewById(rootView, id);
            if (btnTopMore == null) {
                break missingId;
            }

            id = R.id.dpClick;
            ImageView dpClick = ViewBindings.findChildViewById(rootView, id);
            if (dpClick == null) {
                break missingId;
            }

            id = R.id.exposureBar;
            LinearLayout exposureBar = ViewBindings.findChildViewById(rootView, id);
            if (exposureBar == null) {
                break missingId;
            }

            id = R.id.exposureControlRow;
            LinearLayout exposureControlRow = ViewBindings.findChildViewById(rootView, id);
            if (exposureControlRow == null) {
                break missingId;
            }

            id = R.id.exposureSeekBar;
            SeekBar exposureSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (exposureSeekBar == null) {
                break missingId;
            }

            id = R.id.functionLayout;
            LinearLayout functionLayout = ViewBindings.findChildViewById(rootView, id);
            if (functionLayout == null) {
                break missingId;
            }

            // Both gridOverlay and, last in the chain, zoomFrame must resolve to ZoomFrameView.
            id = R.id.gridOverlay;
            ZoomFrameView gridOverlay = ViewBindings.findChildViewById(rootView, id);
            if (gridOverlay == null) {
                break missingId;
            }

            id = R.id.iconExposure;
            ImageView iconExposure = ViewBindings.findChildViewById(rootView, id);
            if (iconExposure == null) {
                break missingId;
            }

            id = R.id.ivLightIcon;
            ImageView ivLightIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivLightIcon == null) {
                break missingId;
            }

            id = R.id.lightClick;
            LinearLayout lightClick = ViewBindings.findChildViewById(rootView, id);
            if (lightClick == null) {
                break missingId;
            }

            id = R.id.modeActionRow;
            LinearLayout modeActionRow = ViewBindings.findChildViewById(rootView, id);
            if (modeActionRow == null) {
                break missingId;
            }

            id = R.id.previewContainer;
            ConstraintLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
            if (previewContainer == null) {
                break missingId;
            }

            // A view with this id that is not a PreviewView fails the cast here, before any later
            // id is checked.
            id = R.id.previewView;
            PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
            if (previewView == null) {
                break missingId;
            }

            id = R.id.retroOverlay;
            View retroOverlay = ViewBindings.findChildViewById(rootView, id);
            if (retroOverlay == null) {
                break missingId;
            }

            id = R.id.savingOverlay;
            FrameLayout savingOverlay = ViewBindings.findChildViewById(rootView, id);
            if (savingOverlay == null) {
                break missingId;
            }

            id = R.id.savingProgress;
            ProgressBar savingProgress = ViewBindings.findChildViewById(rootView, id);
            if (savingProgress == null) {
                break missingId;
            }

            id = R.id.setClick;
            ImageView setClick = ViewBindings.findChildViewById(rootView, id);
            if (setClick == null) {
                break missingId;
            }

            id = R.id.shutterRow;
            LinearLayout shutterRow = ViewBindings.findChildViewById(rootView, id);
            if (shutterRow == null) {
                break missingId;
            }

            id = R.id.takePictureView;
            View takePictureView = ViewBindings.findChildViewById(rootView, id);
            if (takePictureView == null) {
                break missingId;
            }

            id = R.id.thumbPreview;
            ImageView thumbPreview = ViewBindings.findChildViewById(rootView, id);
            if (thumbPreview == null) {
                break missingId;
            }

            id = R.id.timerOptionsRow;
            LinearLayout timerOptionsRow = ViewBindings.findChildViewById(rootView, id);
            if (timerOptionsRow == null) {
                break missingId;
            }

            id = R.id.tvCountdown;
            TextView tvCountdown = ViewBindings.findChildViewById(rootView, id);
            if (tvCountdown == null) {
                break missingId;
            }

            id = R.id.tvFocalLength;
            TextView tvFocalLength = ViewBindings.findChildViewById(rootView, id);
            if (tvFocalLength == null) {
                break missingId;
            }

            id = R.id.tvLightValue;
            TextView tvLightValue = ViewBindings.findChildViewById(rootView, id);
            if (tvLightValue == null) {
                break missingId;
            }

            id = R.id.tvTemp;
            TextView tvTemp = ViewBindings.findChildViewById(rootView, id);
            if (tvTemp == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.zoomFrame;
            ZoomFrameView zoomFrame = ViewBindings.findChildViewById(rootView, id);
            if (zoomFrame == null) {
                break missingId;
            }

            // Reached only when all lookups returned non-null. The root is cast only here, after
            // every lookup, so a root of the wrong class with a child missing reports the missing
            // id first; with nothing missing, it throws ClassCastException.
            return new ActDSlideLayoutBinding((ConstraintLayout) rootView, backClick, btnExposureBack,
                    btnFlash, btnGallery, btnShutter, btnSwitchCamera, btnTimer, btnTimer10s, btnTimer3s,
                    btnTimer5s, btnTimerOff, btnTopMore, dpClick, exposureBar, exposureControlRow,
                    exposureSeekBar, functionLayout, gridOverlay, iconExposure, ivLightIcon,
                    lightClick, modeActionRow, previewContainer,
                    previewView, retroOverlay,
                    savingOverlay, savingProgress, setClick, shutterRow, takePictureView,
                    thumbPreview, timerOptionsRow, tvCountdown, tvFocalLength,
                    tvLightValue, tvTemp, tvTitle, zoomFrame);
        }
        // Example: if backClick and btnExposureBack are found but btnFlash is not, the break
        // leaves id equal to R.id.btnFlash. getResourceName turns that into the full
        // package:type/entry name ending in id/btnFlash. Only the first missing id in lookup order
        // is reported, even when several are absent.
        String missingId = rootView.getResources().getResourceName(id);
        // The message joins the fixed prefix with that resource name; no binding object is created
        // on this path.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
