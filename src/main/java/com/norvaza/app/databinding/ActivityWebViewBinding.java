/*
 * Binds the activity_web_view layout, whose CoordinatorLayout root holds a WebView, a
 * ContentLoadingProgressBar, two ImageViews, three TextViews, a ConstraintLayout, a RelativeLayout
 * and a LinearLayout. bind takes the root itself as clContainer without a lookup, then looks up
 * the other ten ids in declaration order and stops at the first one missing. The private
 * constructor runs only when all ten are found. Both inflate overloads inflate the layout and end
 * in bind, so every binding holds eleven non-null views besides its root.
 */
package com.norvaza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;

import com.norvaza.app.R;

public final class ActivityWebViewBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The same object as rootView; bind takes it from the root rather than finding it by id, so it
   * never causes the missing-view error.
   */
  @NonNull
  public final CoordinatorLayout clContainer;

  @NonNull
  public final ConstraintLayout clError;

  @NonNull
  public final ImageView ivError;

  @NonNull
  public final ImageView ivLoading;

  @NonNull
  public final LinearLayout llBottomSheet;

  /**
   * A ContentLoadingProgressBar from androidx.core; a plain ProgressBar under this id would fail
   * the generic cast in bind.
   */
  @NonNull
  public final ContentLoadingProgressBar progressBar;

  @NonNull
  public final RelativeLayout rlLoading;

  @NonNull
  public final TextView tvCurrentUrl;

  @NonNull
  public final TextView tvCurrentUrlCopy;

  @NonNull
  public final TextView tvError;

  /**
   * The web view is looked up last, so its absence is reported only after the nine other ids were
   * all found.
   */
  @NonNull
  public final WebView webView;

  /**
   * Twelve parameters in field order, with rootView and clContainer receiving the same view from
   * bind.
   */
  private ActivityWebViewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout clContainer, @NonNull ConstraintLayout clError,
      @NonNull ImageView ivError, @NonNull ImageView ivLoading,
      @NonNull LinearLayout llBottomSheet, @NonNull ContentLoadingProgressBar progressBar,
      @NonNull RelativeLayout rlLoading, @NonNull TextView tvCurrentUrl,
      @NonNull TextView tvCurrentUrlCopy, @NonNull TextView tvError, @NonNull WebView webView) {
    this.rootView = rootView;
    this.clContainer = clContainer;
    this.clError = clError;
    this.ivError = ivError;
    this.ivLoading = ivLoading;
    this.llBottomSheet = llBottomSheet;
    this.progressBar = progressBar;
    this.rlLoading = rlLoading;
    this.tvCurrentUrl = tvCurrentUrl;
    this.tvCurrentUrlCopy = tvCurrentUrlCopy;
    this.tvError = tvError;
    this.webView = webView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies the root's layout params here; addView attaches the
    // root afterwards if asked, and attachToParent true with a null parent throws at that call.
    View root = inflater.inflate(R.layout.activity_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a CoordinatorLayout throws
      // ClassCastException before any id is checked.
      CoordinatorLayout clContainer = (CoordinatorLayout) rootView;

      // From here each lookup sets id first, so a break leaves id naming the view that was not
      // found; the order is clError, ivError, ivLoading, llBottomSheet, progressBar, rlLoading,
      // tvCurrentUrl, tvCurrentUrlCopy, tvError, webView.
      id = R.id.clError;
      ConstraintLayout clError = rootView.findViewById(id);
      if (clError == null) {
        break missingId;
      }

      id = R.id.ivError;
      ImageView ivError = rootView.findViewById(id);
      if (ivError == null) {
        break missingId;
      }

      id = R.id.ivLoading;
      ImageView ivLoading = rootView.findViewById(id);
      if (ivLoading == null) {
        break missingId;
      }

      id = R.id.llBottomSheet;
      LinearLayout llBottomSheet = rootView.findViewById(id);
      if (llBottomSheet == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ContentLoadingProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rlLoading;
      RelativeLayout rlLoading = rootView.findViewById(id);
      if (rlLoading == null) {
        break missingId;
      }

      id = R.id.tvCurrentUrl;
      TextView tvCurrentUrl = rootView.findViewById(id);
      if (tvCurrentUrl == null) {
        break missingId;
      }

      id = R.id.tvCurrentUrlCopy;
      TextView tvCurrentUrlCopy = rootView.findViewById(id);
      if (tvCurrentUrlCopy == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = rootView.findViewById(id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      // rootView is cast again for the root field; the same cast already succeeded at the top of
      // the block, so it cannot fail here.
      return new ActivityWebViewBinding((CoordinatorLayout) rootView, clContainer, clError, ivError,
          ivLoading, llBottomSheet, progressBar, rlLoading, tvCurrentUrl, tvCurrentUrlCopy,
          tvError, webView);
    }
    // For example, "Missing required view with ID: com.norvaza.app:id/webView". Only the first
    // missing id appears.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
