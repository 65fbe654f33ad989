/*
 * Binds the act_album_photos_layout layout: two images, three text views, a FrameLayout and a
 * RecyclerView under a ConstraintLayout root. bind can also be called directly on a tree inflated
 * elsewhere. Both inflate paths end in bind, where all seven views must be found before the
 * private constructor stores them.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class ActAlbumPhotosLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backClick;

  @NonNull
  public final ImageView closeClick;

  @NonNull
  public final TextView confirmCount;

  @NonNull
  public final FrameLayout confirmLayout;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so bind is the only way to create an instance, and the non-null contract on every
   * field rests on its checks.
   */
  private ActAlbumPhotosLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backClick, @NonNull ImageView closeClick,
      @NonNull TextView confirmCount, @NonNull FrameLayout confirmLayout,
      @NonNull TextView emptyView, @NonNull RecyclerView recyclerView, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.backClick = backClick;
    this.closeClick = closeClick;
    this.confirmCount = confirmCount;
    this.confirmLayout = confirmLayout;
    this.emptyView = emptyView;
    this.recyclerView = recyclerView;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActAlbumPhotosLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActAlbumPhotosLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only contributes layout params here. Attaching happens separately
    // below, so the root passed to bind is this layout's own root.
    View root = inflater.inflate(R.layout.act_album_photos_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActAlbumPhotosLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each miss breaks out with id set to the failing view; the return below is reached only when
    // all seven lookups succeed.
    missingId: {
      id = R.id.backClick;
      ImageView backClick = ViewBindings.findChildViewById(rootView, id);
      if (backClick == null) {
        break missingId;
      }

      id = R.id.closeClick;
      ImageView closeClick = ViewBindings.findChildViewById(rootView, id);
      if (closeClick == null) {
        break missingId;
      }

      id = R.id.confirmCount;
      TextView confirmCount = ViewBindings.findChildViewById(rootView, id);
      if (confirmCount == null) {
        break missingId;
      }

      id = R.id.confirmLayout;
      // Typed as FrameLayout, so a view with this id of another type fails the generic assignment
      // with ClassCastException rather than returning null.
      FrameLayout confirmLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmLayout == null) {
        break missingId;
      }

      id = R.id.emptyView;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Casting rootView assumes the layout's root is a ConstraintLayout.
      return new ActAlbumPhotosLayoutBinding((ConstraintLayout) rootView, backClick, closeClick,
          confirmCount, confirmLayout, emptyView, recyclerView, tvTitle);
    }
    // Example: with backClick through confirmLayout all found but emptyView absent, the
    // NullPointerException names emptyView, and recyclerView and tvTitle are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
