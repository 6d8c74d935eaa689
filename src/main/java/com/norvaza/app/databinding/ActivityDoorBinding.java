/*
 * Gives typed, non-null references to four views of the activity_door layout: the confirm button,
 * the address field and the clear and scan controls, which use the same ids DoorActivity looks up
 * itself. Every instance is built by bind. bind looks up each id under the given root and throws
 * before construction if one is missing, so no public field is ever null. Both inflate overloads
 * inflate activity_door and end in bind.
 */
package com.norvaza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.norvaza.app.R;

public final class ActivityDoorBinding implements ViewBinding {
  /**
   * Root of activity_door; bind casts it to ConstraintLayout, so a root of any other type throws
   * ClassCastException rather than the missing-view error.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnConfirm;

  @NonNull
  public final EditText etServer;

  @NonNull
  public final RelativeLayout rlClear;

  @NonNull
  public final RelativeLayout rlScan;

  private ActivityDoorBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnConfirm, @NonNull EditText etServer,
      @NonNull RelativeLayout rlClear, @NonNull RelativeLayout rlScan) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.etServer = etServer;
    this.rlClear = rlClear;
    this.rlScan = rlScan;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDoorBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the returned root is detached and gets no layout params from
    // a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDoorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; addView does that only when asked, and attachToParent true
    // needs a non-null parent because addView is called on it.
    View root = inflater.inflate(R.layout.activity_door, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDoorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out of this labelled block to the shared error path, with id still
    // holding the id that failed; lookups run in the order btnConfirm, etServer, rlClear, rlScan.
    missingId: {
      id = R.id.btnConfirm;
      AppCompatButton btnConfirm = rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.etServer;
      EditText etServer = rootView.findViewById(id);
      if (etServer == null) {
        break missingId;
      }

      id = R.id.rlClear;
      RelativeLayout rlClear = rootView.findViewById(id);
      if (rlClear == null) {
        break missingId;
      }

      id = R.id.rlScan;
      RelativeLayout rlScan = rootView.findViewById(id);
      if (rlScan == null) {
        break missingId;
      }

      return new ActivityDoorBinding((ConstraintLayout) rootView, btnConfirm, etServer, rlClear,
          rlScan);
    }
    // For example, with rlClear and rlScan both absent, the message names only rlClear, because it
    // is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
