/*
 * Binds the activity_scanner layout, a ConstraintLayout root with a back control and a ZXingView
 * scanner view. bind looks up rlBack and then zxingview under the given root and builds the
 * binding only when both exist. Otherwise it throws NullPointerException with the first missing
 * id. The inflate overloads inflate that layout and finish through bind.
 */
package com.norvaza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.norvaza.app.R;

public final class ActivityScannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * rlBack and zxingview use the same ids as ActivityReplaceUrlBinding; lookups are scoped to this
   * binding's root, so the two layouts never share views.
   */
  @NonNull
  public final RelativeLayout rlBack;

  @NonNull
  public final ZXingView zxingview;

  private ActivityScannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout rlBack, @NonNull ZXingView zxingview) {
    this.rootView = rootView;
    this.rlBack = rlBack;
    this.zxingview = zxingview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    View root = inflater.inflate(R.layout.activity_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScannerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // If rlBack is missing, zxingview is never looked up and the message names rlBack.
    missingId: {
      id = R.id.rlBack;
      RelativeLayout rlBack = rootView.findViewById(id);
      if (rlBack == null) {
        break missingId;
      }

      id = R.id.zxingview;
      ZXingView zxingview = rootView.findViewById(id);
      if (zxingview == null) {
        break missingId;
      }

      // Both views were found, so only a root that is not a ConstraintLayout can still fail,
      // through this cast.
      return new ActivityScannerBinding((ConstraintLayout) rootView, rlBack, zxingview);
    }
    // The message carries the full resource name. For example, "Missing required view with ID:
    // com.norvaza.app:id/zxingview".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
