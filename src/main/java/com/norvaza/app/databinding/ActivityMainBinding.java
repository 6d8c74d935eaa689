/*
 * Binds the activity_main layout, a LinearLayout root holding one image. bind looks up only
 * splash_image. The splashPage field is the root view itself, so it can never trigger the
 * missing-view error, but the root must be a LinearLayout or the casts throw ClassCastException.
 */
package com.norvaza.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norvaza.app.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView splashImage;

  /**
   * The same object as rootView and getRoot().
   */
  @NonNull
  public final LinearLayout splashPage;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull ImageView splashImage,
      @NonNull LinearLayout splashPage) {
    this.rootView = rootView;
    this.splashImage = splashImage;
    this.splashPage = splashPage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching still lets the inflater take the root's layout params from
    // that parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.splash_image;
      ImageView splashImage = rootView.findViewById(id);
      if (splashImage == null) {
        break missingId;
      }

      // No lookup is needed for the root, so this step cannot reach the error path.
      LinearLayout splashPage = (LinearLayout) rootView;

      return new ActivityMainBinding((LinearLayout) rootView, splashImage, splashPage);
    }
    // splash_image is the only lookup, so this message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
