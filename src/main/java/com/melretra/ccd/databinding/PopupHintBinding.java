/*
 * Holds typed references to three LinearLayout sections and two TextView titles of the popup_hint
 * layout under its LinearLayout root. Inflate creates the tree and passes it to bind, which finds
 * cameraLayout, locationLayout, locationTitle, saveLayout and saveTitle in that order and then
 * builds the instance. Any absent view aborts binding with a NullPointerException that names it.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class PopupHintBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Unlike the root, these sections are found by id under rootView, so each must carry its own
     * id in the layout and be a LinearLayout.
     */
    @NonNull
    public final LinearLayout cameraLayout;

    @NonNull
    public final LinearLayout locationLayout;

    @NonNull
    public final TextView locationTitle;

    @NonNull
    public final LinearLayout saveLayout;

    @NonNull
    public final TextView saveTitle;

    private PopupHintBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout cameraLayout,
            @NonNull LinearLayout locationLayout, @NonNull TextView locationTitle,
            @NonNull LinearLayout saveLayout, @NonNull TextView saveTitle) {
        this.rootView = rootView;
        this.cameraLayout = cameraLayout;
        this.locationLayout = locationLayout;
        this.locationTitle = locationTitle;
        this.saveLayout = saveLayout;
        this.saveTitle = saveTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupHintBinding inflate(@NonNull LayoutInflater inflater) {
        // The convenience form with no parent; the returned root is not attached anywhere, and the
        // caller decides where it goes.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupHintBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches directly, so view is the popup root rather than the parent;
        // attachToParent true then needs a non-null parent for addView.
        View view = inflater.inflate(R.layout.popup_hint, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static PopupHintBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        missingId: {
            // Setting id first lets the break path name the missing view; a layout lacking only
            // saveTitle passes four checks and then reports saveTitle.
            id = R.id.cameraLayout;
            LinearLayout cameraLayout = ViewBindings.findChildViewById(rootView, id);
            if (cameraLayout == null) {
                break missingId;
            }

            id = R.id.locationLayout;
            LinearLayout locationLayout = ViewBindings.findChildViewById(rootView, id);
            if (locationLayout == null) {
                break missingId;
            }

            id = R.id.locationTitle;
            TextView locationTitle = ViewBindings.findChildViewById(rootView, id);
            if (locationTitle == null) {
                break missingId;
            }

            id = R.id.saveLayout;
            LinearLayout saveLayout = ViewBindings.findChildViewById(rootView, id);
            if (saveLayout == null) {
                break missingId;
            }

            id = R.id.saveTitle;
            TextView saveTitle = ViewBindings.findChildViewById(rootView, id);
            if (saveTitle == null) {
                break missingId;
            }

            // The root is cast only after all five lookups succeed, so a root that is not a
            // LinearLayout but has every id present fails here with ClassCastException.
            return new PopupHintBinding((LinearLayout) rootView, cameraLayout, locationLayout,
                    locationTitle, saveLayout, saveTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
