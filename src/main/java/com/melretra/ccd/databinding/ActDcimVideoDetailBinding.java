/*
 * Binds R.layout.act_dcim_video_detail, a FrameLayout root holding a VideoView and a FrameLayout,
 * to two final typed fields. inflate builds the tree and hands its root to bind, which requires
 * both ids and otherwise throws a NullPointerException naming the first one that is absent.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class ActDcimVideoDetailBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final VideoView detailVideoView;

    @NonNull
    public final FrameLayout videoBackClick;

    /**
     * Only bind calls this, and only after both lookups succeed, so neither field is ever null.
     */
    private ActDcimVideoDetailBinding(@NonNull FrameLayout rootView,
            @NonNull VideoView detailVideoView, @NonNull FrameLayout videoBackClick) {
        this.rootView = rootView;
        this.detailVideoView = detailVideoView;
        this.videoBackClick = videoBackClick;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActDcimVideoDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActDcimVideoDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false so the inflater returns this layout's root rather than parent;
        // attachToParent true then needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.act_dcim_video_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a FrameLayout with views under both ids; each must match its declared class
     * or the cast fails.
     */
    @NonNull
    public static ActDcimVideoDetailBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.detailVideoView;
            VideoView detailVideoView = ViewBindings.findChildViewById(rootView, id);
            if (detailVideoView == null) {
                break missingId;
            }

            id = R.id.videoBackClick;
            FrameLayout videoBackClick = ViewBindings.findChildViewById(rootView, id);
            if (videoBackClick == null) {
                break missingId;
            }

            return new ActDcimVideoDetailBinding((FrameLayout) rootView, detailVideoView,
                    videoBackClick);
        }
        // Example: if detailVideoView is found but videoBackClick is not, id still equals
        // R.id.videoBackClick, and its resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
