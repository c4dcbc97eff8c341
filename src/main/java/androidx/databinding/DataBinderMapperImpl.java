// Written in place of what the data binding compiler generates (this build runs no such compiler): DataBindingUtil
// loads this class to find the binding of a data-bound layout; the app has one, the about page.
package androidx.databinding;

import android.view.View;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.databinding.ActivityAboutWebviewBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final String ABOUT_WEBVIEW_TAG = "layout/activity_about_webview_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId != R.layout.activity_about_webview) return null;
        if (!ABOUT_WEBVIEW_TAG.equals(view.getTag())) {
            throw new IllegalArgumentException("The tag for activity_about_webview is invalid. Received: " + view.getTag());
        }
        return new ActivityAboutWebviewBindingImpl(component, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return ABOUT_WEBVIEW_TAG.equals(tag) ? R.layout.activity_about_webview : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return id == 0 ? "_all" : id == 1 ? "viewmodel" : null;
    }
}
