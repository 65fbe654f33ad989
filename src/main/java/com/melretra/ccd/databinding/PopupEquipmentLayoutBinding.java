/*
 * Holds typed references to the LinearLayout root, an ImageView and a RecyclerView of the
 * popup_equipment_layout tree. The inflate overloads build the tree and pass it to bind, which
 * looks up both children by id and then either returns a new instance or throws, naming the first
 * view that is absent.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class PopupEquipmentLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView closeClick;

    @NonNull
    public final RecyclerView recyclerView;

    private PopupEquipmentLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView closeClick, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.closeClick = closeClick;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupEquipmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupEquipmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false here so that the returned view stays the layout root, and addView
        // attaches it afterwards; attachToParent true needs a non-null parent.
        View view = inflater.inflate(R.layout.popup_equipment_layout, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static PopupEquipmentLayoutBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        missingId: {
            // id is set before each lookup so the failure path can name the view; closeClick is
            // checked before recyclerView, so if both are absent only closeClick is reported.
            id = R.id.closeClick;
            ImageView closeClick = ViewBindings.findChildViewById(rootView, id);
            if (closeClick == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The root is cast only here, after both lookups succeed, so a missing child is
            // reported before a root of the wrong class is detected.
            return new PopupEquipmentLayoutBinding((LinearLayout) rootView, closeClick,
                    recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
