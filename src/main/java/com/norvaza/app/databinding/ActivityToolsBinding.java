/*
 * Binds the activity_tools layout, a LinearLayout root holding three LinearLayout rows and two
 * text views. bind looks up clearCache, currentUrl, replaceUrl, urlText and versionName in that
 * order under the given root. It returns a binding only when all five are found, so no public
 * field is null. A missing id ends the search at once with a NullPointerException naming it, and
 * both inflate overloads inflate the layout and end in bind.
 */
package com.norvaza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norvaza.app.R;

public final class ActivityToolsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as LinearLayout, so the view under this id must be one; findViewById's generic cast
   * throws ClassCastException for any other class.
   */
  @NonNull
  public final LinearLayout clearCache;

  @NonNull
  public final LinearLayout currentUrl;

  @NonNull
  public final LinearLayout replaceUrl;

  @NonNull
  public final TextView urlText;

  @NonNull
  public final TextView versionName;

  /**
   * Private; every argument comes from a lookup that bind has already checked for null.
   */
  private ActivityToolsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout clearCache,
      @NonNull LinearLayout currentUrl, @NonNull LinearLayout replaceUrl,
      @NonNull TextView urlText, @NonNull TextView versionName) {
    this.rootView = rootView;
    this.clearCache = clearCache;
    this.currentUrl = currentUrl;
    this.replaceUrl = replaceUrl;
    this.urlText = urlText;
    this.versionName = versionName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityToolsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityToolsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching takes the root's layout params from it; attaching
    // is a separate addView call.
    View root = inflater.inflate(R.layout.activity_tools, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityToolsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is updated before each lookup, so after a break it identifies the lookup that returned
    // null; for example, a layout lacking both urlText and versionName fails with urlText.
    missingId: {
      id = R.id.clearCache;
      LinearLayout clearCache = rootView.findViewById(id);
      if (clearCache == null) {
        break missingId;
      }

      id = R.id.currentUrl;
      LinearLayout currentUrl = rootView.findViewById(id);
      if (currentUrl == null) {
        break missingId;
      }

      id = R.id.replaceUrl;
      LinearLayout replaceUrl = rootView.findViewById(id);
      if (replaceUrl == null) {
        break missingId;
      }

      id = R.id.urlText;
      TextView urlText = rootView.findViewById(id);
      if (urlText == null) {
        break missingId;
      }

      id = R.id.versionName;
      TextView versionName = rootView.findViewById(id);
      if (versionName == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout; any other root type throws ClassCastException from
      // this cast even after all lookups succeeded.
      return new ActivityToolsBinding((LinearLayout) rootView, clearCache, currentUrl, replaceUrl,
          urlText, versionName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
