/*
 * Wraps the act_splash_layout view tree and exposes its five named children as typed fields. The
 * inflate overloads build the tree from the layout resource and pass it to bind. bind resolves
 * each child by id and throws for the first one missing; otherwise it wraps everything in a
 * binding whose getRoot returns the top-level ConstraintLayout.
 */
package com.melretra.ccd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melretra.ccd.R;

public final class ActSplashLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView spTextBg;

  @NonNull
  public final ImageView splashLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView versionText;

  private ActSplashLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon,
      @NonNull ImageView spTextBg, @NonNull ImageView splashLayout, @NonNull TextView title,
      @NonNull TextView versionText) {
    this.rootView = rootView;
    this.icon = icon;
    this.spTextBg = spTextBg;
    this.splashLayout = splashLayout;
    this.title = title;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActSplashLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActSplashLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated unattached and then added by hand, so the parent's layout params still
    // apply, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.act_splash_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActSplashLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookup order is icon, spTextBg, splashLayout, title, versionText. If title and versionText
    // were both absent, id would still hold R.id.title when the block is left, so only title is
    // named.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.spTextBg;
      ImageView spTextBg = ViewBindings.findChildViewById(rootView, id);
      if (spTextBg == null) {
        break missingId;
      }

      id = R.id.splashLayout;
      ImageView splashLayout = ViewBindings.findChildViewById(rootView, id);
      if (splashLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.versionText;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout; any other root type
      // throws ClassCastException here.
      return new ActSplashLayoutBinding((ConstraintLayout) rootView, icon, spTextBg, splashLayout,
          title, versionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with the name returned by getResourceName, so a failure points to the exact
    // missing view id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
