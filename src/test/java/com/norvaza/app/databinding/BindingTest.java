/*
 * Checks that the generated view binding classes inflate their layouts and expose their views as
 * fields. An activity built by Robolectric supplies the LayoutInflater, so layouts get its context
 * and theme.
 */
package com.norvaza.app.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.norvaza.app.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindingTest {

    @Test
    public void eachBindingInflatesAndBindsItsLayout() {
        Activity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        FrameLayout parent = new FrameLayout(activity);

        // With attachToParent true the root is added to parent, so it becomes the parent's first
        // child.
        ActivityWebViewBinding web = ActivityWebViewBinding.inflate(inflater, parent, true);
        assertSame(web.getRoot(), parent.getChildAt(0));
        // The layout's root view is the one with id clContainer, so getRoot and that field are the
        // same object.
        assertSame(web.getRoot(), web.clContainer);
        assertNotNull(web.webView);
        assertNotNull(web.progressBar);
        // The other bindings are inflated without a parent; each assertion only checks that one
        // view with an id was bound.
        assertNotNull(ActivityMainBinding.inflate(inflater).splashImage);
        assertNotNull(ActivityDoorBinding.inflate(inflater).etServer);
        assertNotNull(ActivityReplaceUrlBinding.inflate(inflater).zxingview);
        assertNotNull(ActivityScannerBinding.inflate(inflater).zxingview);
        assertNotNull(ActivityToolsBinding.inflate(inflater).versionName);
        assertNotNull(ActivityReactNativeBinding.inflate(inflater).fab);
    }
}
