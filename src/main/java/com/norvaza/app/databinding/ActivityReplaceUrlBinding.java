/*
 * Binds the activity_replace_url layout: cancel, confirm and input buttons, a text input with its
 * LinearLayout container, a back control and a ZXingView from the bingoogolapple qrcode library.
 * bind looks up the seven ids in declaration order under the given root and stops at the first one
 * missing. The private constructor runs only when all seven are found, so a binding never holds a
 * null view. Both inflate overloads inflate that layout and return bind's result.
 */
package com.norvaza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.norvaza.app.R;

public final class ActivityReplaceUrlBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnCancel;

  /**
   * R.id.btnConfirm is also looked up by ActivityDoorBinding; each lookup searches only below its
   * own root, so the shared id never mixes views from the two layouts.
   */
  @NonNull
  public final AppCompatButton btnConfirm;

  @NonNull
  public final AppCompatButton btnInput;

  @NonNull
  public final EditText input;

  @NonNull
  public final LinearLayout llInput;

  @NonNull
  public final RelativeLayout rlBack;

  /**
   * The view under this id must be a ZXingView, or the generic cast in bind throws
   * ClassCastException.
   */
  @NonNull
  public final ZXingView zxingview;

  /**
   * Private, so bind is the only way to build a binding, and it passes in only views it has
   * already checked for null.
   */
  private ActivityReplaceUrlBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnCancel, @NonNull AppCompatButton btnConfirm,
      @NonNull AppCompatButton btnInput, @NonNull EditText input, @NonNull LinearLayout llInput,
      @NonNull RelativeLayout rlBack, @NonNull ZXingView zxingview) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.btnInput = btnInput;
    this.input = input;
    this.llInput = llInput;
    this.rlBack = rlBack;
    this.zxingview = zxingview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReplaceUrlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReplaceUrlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the parent supply the root's layout params;
    // the root is added only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_replace_url, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReplaceUrlBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The lookup order is btnCancel, btnConfirm, btnInput, input, llInput, rlBack, zxingview; the
    // first null breaks out with id set to that view's id.
    missingId: {
      id = R.id.btnCancel;
      AppCompatButton btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      AppCompatButton btnConfirm = rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnInput;
      AppCompatButton btnInput = rootView.findViewById(id);
      if (btnInput == null) {
        break missingId;
      }

      id = R.id.input;
      EditText input = rootView.findViewById(id);
      if (input == null) {
        break missingId;
      }

      id = R.id.llInput;
      LinearLayout llInput = rootView.findViewById(id);
      if (llInput == null) {
        break missingId;
      }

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

      // All seven lookups have succeeded, so the only failure left is a root that is not a
      // ConstraintLayout.
      return new ActivityReplaceUrlBinding((ConstraintLayout) rootView, btnCancel, btnConfirm,
          btnInput, input, llInput, rlBack, zxingview);
    }
    // getResourceName gives the "package:type/entry" form. For example, "Missing required view
    // with ID: com.norvaza.app:id/input".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
