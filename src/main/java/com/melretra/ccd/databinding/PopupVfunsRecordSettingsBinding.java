/*
 * Wraps the popup_vfuns_record_settings layout in an object whose final fields hold four child
 * views. inflate builds the layout, attaches it to a parent if asked, and passes the root to bind.
 * bind resolves the ids in declaration order and either builds the holder with all four views or
 * throws and names the first absent id.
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

public final class PopupVfunsRecordSettingsBinding implements ViewBinding {
  /**
   * Returned by getRoot as a LinearLayout; it is not looked up by id.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView fpsBadge18;

  @NonNull
  public final ImageView fpsBadge24;

  @NonNull
  public final FrameLayout fpsCell18;

  @NonNull
  public final FrameLayout fpsCell24;

  private PopupVfunsRecordSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView fpsBadge18, @NonNull ImageView fpsBadge24, @NonNull FrameLayout fpsCell18,
      @NonNull FrameLayout fpsCell24) {
    this.rootView = rootView;
    this.fpsBadge18 = fpsBadge18;
    this.fpsBadge24 = fpsBadge24;
    this.fpsCell18 = fpsCell18;
    this.fpsCell24 = fpsCell24;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupVfunsRecordSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the caller must attach the detached root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupVfunsRecordSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the inflater returns the layout root, not the parent, for bind to
    // search.
    View root = inflater.inflate(R.layout.popup_vfuns_record_settings, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupVfunsRecordSettingsBinding bind(@NonNull View rootView) {
    // Every child is required; the first missing id is reported after the block.
    int id;
    missingId: {
      id = R.id.fpsBadge18;
      // A view with this id but of another class fails this assignment with ClassCastException.
      ImageView fpsBadge18 = ViewBindings.findChildViewById(rootView, id);
      if (fpsBadge18 == null) {
        break missingId;
      }

      id = R.id.fpsBadge24;
      ImageView fpsBadge24 = ViewBindings.findChildViewById(rootView, id);
      if (fpsBadge24 == null) {
        break missingId;
      }

      id = R.id.fpsCell18;
      FrameLayout fpsCell18 = ViewBindings.findChildViewById(rootView, id);
      if (fpsCell18 == null) {
        break missingId;
      }

      id = R.id.fpsCell24;
      FrameLayout fpsCell24 = ViewBindings.findChildViewById(rootView, id);
      if (fpsCell24 == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed, so a root that is not a LinearLayout
      // throws ClassCastException here.
      return new PopupVfunsRecordSettingsBinding((LinearLayout) rootView, fpsBadge18, fpsBadge24,
          fpsCell18, fpsCell24);
    }
    // id holds the lookup that broke out. For example, if fpsBadge24 is absent, the message ends
    // in :id/fpsBadge24 and the two cell ids are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
