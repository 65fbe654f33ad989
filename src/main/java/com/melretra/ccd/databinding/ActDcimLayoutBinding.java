/*
 * Binds the view tree of R.layout.act_dcim_layout, whose root is a FrameLayout, to final typed
 * fields. inflate builds the tree and hands its root to bind. bind resolves each id in field
 * order, then passes the results to the private constructor. If any id is absent, bind throws a
 * NullPointerException with that id's resource name, so a binding exists only when every listed
 * view was found.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

/**
 * Every field is final and set once by the private constructor, which only bind reaches, so each
 * field keeps the same view object for the binding's lifetime.
 */
public final class ActDcimLayoutBinding implements ViewBinding {
    /**
     * The view given to bind, cast to FrameLayout and returned by getRoot.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Each public field holds the view with the same-named R.id and is non-null by the time a
     * caller sees it, because bind throws rather than construct with a null.
     */
    @NonNull
    public final FrameLayout actionClick;

    @NonNull
    public final ImageView actionIcon;

    @NonNull
    public final FrameLayout cameraClick;

    @NonNull
    public final LinearLayout categoryClick;

    @NonNull
    public final TextView categoryText;

    @NonNull
    public final FrameLayout closeClick;

    @NonNull
    public final FrameLayout deleteClick;

    @NonNull
    public final TextView emptyView;

    @NonNull
    public final ImageView fullscreenImage;

    @NonNull
    public final FrameLayout fullscreenLayout;

    @NonNull
    public final FrameLayout normalBottomBar;

    /**
     * Typed as RecyclerView, so callers can attach an adapter and layout manager without a cast;
     * any other class under this id fails the cast in bind.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final LinearLayout selectBottomBar;

    @NonNull
    public final TextView selectCountText;

    @NonNull
    public final FrameLayout settingClick;

    @NonNull
    public final FrameLayout shareClick;

    /**
     * A ConstraintLayout found beneath the FrameLayout root, so the layout must use that class for
     * R.id.topBar.
     */
    @NonNull
    public final ConstraintLayout topBar;

    /**
     * Argument order must match the call at the end of bind; several neighbouring parameters are
     * FrameLayout, so a swap there would compile and bind the wrong views.
     */
    private ActDcimLayoutBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout actionClick,
            @NonNull ImageView actionIcon, @NonNull FrameLayout cameraClick,
            @NonNull LinearLayout categoryClick, @NonNull TextView categoryText,
            @NonNull FrameLayout closeClick, @NonNull FrameLayout deleteClick,
            @NonNull TextView emptyView, @NonNull ImageView fullscreenImage,
            @NonNull FrameLayout fullscreenLayout, @NonNull FrameLayout normalBottomBar,
            @NonNull RecyclerView recyclerView, @NonNull LinearLayout selectBottomBar,
            @NonNull TextView selectCountText, @NonNull FrameLayout settingClick,
            @NonNull FrameLayout shareClick, @NonNull ConstraintLayout topBar) {
        this.rootView = rootView;
        this.actionClick = actionClick;
        this.actionIcon = actionIcon;
        this.cameraClick = cameraClick;
        this.categoryClick = categoryClick;
        this.categoryText = categoryText;
        this.closeClick = closeClick;
        this.deleteClick = deleteClick;
        this.emptyView = emptyView;
        this.fullscreenImage = fullscreenImage;
        this.fullscreenLayout = fullscreenLayout;
        this.normalBottomBar = normalBottomBar;
        this.recyclerView = recyclerView;
        this.selectBottomBar = selectBottomBar;
        this.selectCountText = selectCountText;
        this.settingClick = settingClick;
        this.shareClick = shareClick;
        this.topBar = topBar;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attach; the caller must place the returned root itself.
     */
    @NonNull
    public static ActDcimLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true requires a non-null parent because addView is called on it.
     */
    @NonNull
    public static ActDcimLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach false so the inflater returns the layout's own root, not
        // parent; parent still supplies layout params.
        View root = inflater.inflate(R.layout.act_dcim_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView may come from any inflation of this layout; its children must carry every listed id
     * with the declared classes, and the root must be a FrameLayout.
     */
    @NonNull
    public static ActDcimLayoutBinding bind(@NonNull View rootView) {
        // Kept outside the labeled block so the error path can read the id that failed.
        int id;
        missingId: {
            // Each id is stored before its lookup; a null result breaks to the error path and
            // skips all later lookups, so only the first absent id in this order is reported.
            id = R.id.actionClick;
            FrameLayout actionClick = ViewBindings.findChildViewById(rootView, id);
            if (actionClick == null) {
                break missingId;
            }

            id = R.id.actionIcon;
            ImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
            if (actionIcon == null) {
                break missingId;
            }

            id = R.id.cameraClick;
            FrameLayout cameraClick = ViewBindings.findChildViewById(rootView, id);
            if (cameraClick == null) {
                break missingId;
            }

            id = R.id.categoryClick;
            LinearLayout categoryClick = ViewBindings.findChildViewById(rootView, id);
            if (categoryClick == null) {
                break missingId;
            }

            id = R.id.categoryText;
            TextView categoryText = ViewBindings.findChildViewById(rootView, id);
            if (categoryText == null) {
                break missingId;
            }

            id = R.id.closeClick;
            FrameLayout closeClick = ViewBindings.findChildViewById(rootView, id);
            if (closeClick == null) {
                break missingId;
            }

            id = R.id.deleteClick;
            FrameLayout deleteClick = ViewBindings.findChildViewById(rootView, id);
            if (deleteClick == null) {
                break missingId;
            }

            id = R.id.emptyView;
            TextView emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.fullscreenImage;
            ImageView fullscreenImage = ViewBindings.findChildViewById(rootView, id);
            if (fullscreenImage == null) {
                break missingId;
            }

            id = R.id.fullscreenLayout;
            FrameLayout fullscreenLayout = ViewBindings.findChildViewById(rootView, id);
            if (fullscreenLayout == null) {
                break missingId;
            }

            id = R.id.normalBottomBar;
            FrameLayout normalBottomBar = ViewBindings.findChildViewById(rootView, id);
            if (normalBottomBar == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.selectBottomBar;
            LinearLayout selectBottomBar = ViewBindings.findChildViewById(rootView, id);
            if (selectBottomBar == null) {
                break missingId;
            }

            id = R.id.selectCountText;
            TextView selectCountText = ViewBindings.findChildViewById(rootView, id);
            if (selectCountText == null) {
                break missingId;
            }

            id = R.id.settingClick;
            FrameLayout settingClick = ViewBindings.findChildViewById(rootView, id);
            if (settingClick == null) {
                break missingId;
            }

            id = R.id.shareClick;
            FrameLayout shareClick = ViewBindings.findChildViewById(rootView, id);
            if (shareClick == null) {
                break missingId;
            }

            id = R.id.topBar;
            ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
            if (topBar == null) {
                break missingId;
            }

            // Runs only after all lookups succeed; the root is cast to FrameLayout only here.
            return new ActDcimLayoutBinding((FrameLayout) rootView, actionClick, actionIcon,
                    cameraClick, categoryClick, categoryText, closeClick, deleteClick, emptyView,
                    fullscreenImage, fullscreenLayout, normalBottomBar, recyclerView,
                    selectBottomBar, selectCountText, settingClick, shareClick, topBar);
        }
        // Example: if R.id.emptyView is absent while the earlier ids are found, id still equals
        // R.id.emptyView and the exception message ends in id/emptyView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
