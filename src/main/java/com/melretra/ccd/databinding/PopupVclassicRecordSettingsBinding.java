/*
 * Wraps the popup_vclassic_record_settings layout in an object whose final fields hold twelve
 * child views: four fps views and eight mode views. inflate builds the layout, adds it to a parent
 * if asked, and passes the root to bind; callers that already hold the root call bind directly.
 * bind resolves each id in the same order as the fields are declared and stops at the first one it
 * cannot find. The holder exists only once all twelve views are present, so its fields never hold
 * null.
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

public final class PopupVclassicRecordSettingsBinding implements ViewBinding {
  /**
   * Returned by getRoot as a LinearLayout; unlike the child fields, it has no id lookup behind it.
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

  @NonNull
  public final ImageView modeBadge1;

  @NonNull
  public final ImageView modeBadge2;

  @NonNull
  public final ImageView modeBadge3;

  @NonNull
  public final ImageView modeBadge4;

  @NonNull
  public final FrameLayout modeCell1;

  @NonNull
  public final FrameLayout modeCell2;

  @NonNull
  public final FrameLayout modeCell3;

  @NonNull
  public final FrameLayout modeCell4;

  private PopupVclassicRecordSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView fpsBadge18, @NonNull ImageView fpsBadge24, @NonNull FrameLayout fpsCell18,
      @NonNull FrameLayout fpsCell24, @NonNull ImageView modeBadge1, @NonNull ImageView modeBadge2,
      @NonNull ImageView modeBadge3, @NonNull ImageView modeBadge4, @NonNull FrameLayout modeCell1,
      @NonNull FrameLayout modeCell2, @NonNull FrameLayout modeCell3,
      @NonNull FrameLayout modeCell4) {
    this.rootView = rootView;
    this.fpsBadge18 = fpsBadge18;
    this.fpsBadge24 = fpsBadge24;
    this.fpsCell18 = fpsCell18;
    this.fpsCell24 = fpsCell24;
    this.modeBadge1 = modeBadge1;
    this.modeBadge2 = modeBadge2;
    this.modeBadge3 = modeBadge3;
    this.modeBadge4 = modeBadge4;
    this.modeCell1 = modeCell1;
    this.modeCell2 = modeCell2;
    this.modeCell3 = modeCell3;
    this.modeCell4 = modeCell4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupVclassicRecordSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the caller owns attaching the detached root returned by getRoot.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupVclassicRecordSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so the inflater returns the layout root rather than the parent; bind
    // would otherwise search the wrong tree.
    View root = inflater.inflate(R.layout.popup_vclassic_record_settings, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupVclassicRecordSettingsBinding bind(@NonNull View rootView) {
    // Every child is required; the first missing id is reported after the block.
    int id;
    missingId: {
      // Lookups run in the same order as the fields, so when several views are absent the message
      // names the earliest in this sequence.
      id = R.id.fpsBadge18;
      // A view found under this id but of another class throws ClassCastException on assignment,
      // not the missing-view error.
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

      id = R.id.modeBadge1;
      ImageView modeBadge1 = ViewBindings.findChildViewById(rootView, id);
      if (modeBadge1 == null) {
        break missingId;
      }

      id = R.id.modeBadge2;
      ImageView modeBadge2 = ViewBindings.findChildViewById(rootView, id);
      if (modeBadge2 == null) {
        break missingId;
      }

      id = R.id.modeBadge3;
      ImageView modeBadge3 = ViewBindings.findChildViewById(rootView, id);
      if (modeBadge3 == null) {
        break missingId;
      }

      id = R.id.modeBadge4;
      ImageView modeBadge4 = ViewBindings.findChildViewById(rootView, id);
      if (modeBadge4 == null) {
        break missingId;
      }

      id = R.id.modeCell1;
      FrameLayout modeCell1 = ViewBindings.findChildViewById(rootView, id);
      if (modeCell1 == null) {
        break missingId;
      }

      id = R.id.modeCell2;
      FrameLayout modeCell2 = ViewBindings.findChildViewById(rootView, id);
      if (modeCell2 == null) {
        break missingId;
      }

      id = R.id.modeCell3;
      FrameLayout modeCell3 = ViewBindings.findChildViewById(rootView, id);
      if (modeCell3 == null) {
        break missingId;
      }

      id = R.id.modeCell4;
      FrameLayout modeCell4 = ViewBindings.findChildViewById(rootView, id);
      if (modeCell4 == null) {
        break missingId;
      }

      // The root is cast only here, after all twelve lookups. A root that is not a LinearLayout
      // passes every check and then throws ClassCastException.
      return new PopupVclassicRecordSettingsBinding((LinearLayout) rootView, fpsBadge18, fpsBadge24,
          fpsCell18, fpsCell24, modeBadge1, modeBadge2, modeBadge3, modeBadge4, modeCell1,
          modeCell2, modeCell3, modeCell4);
    }
    // id keeps the value of the lookup that broke out. For example, if fpsCell24 and modeCell3 are
    // both absent, the fourth check fails first and the message ends in :id/fpsCell24. modeCell3,
    // the eleventh, is never reached.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
