/*
 * Implements the binding. The constructor maps the layout's six views into an array by slot, hands
 * five of them to the parent and marks everything dirty, so the first pass pushes every value.
 * mDirtyFlags is a bitmask shared by setViewmodel, the LiveData change callback and
 * executeBindings, and it is guarded by synchronized(this). executeBindings takes a snapshot of
 * the mask, reads only the view-model values whose bits are set, and passes them to
 * BindingAdapters methods for the progress bar and web view.
 */
package com.dorvevik.tonicapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dorvevik.tonicapp.metlife.R;

public class ActivityAboutWebviewBindingImpl extends ActivityAboutWebviewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps views that have ids but no binding expressions to array slots: toolbar 3, title 4,
        // image 5. Slots 0 to 2 (root, web view, progress bar) are the views whose tags the
        // constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tonic_toolbar, 3);
        sViewsWithIds.put(com.dorvevik.tonicapp.R.id.tool_bar_header_title, 4);
        sViewsWithIds.put(com.dorvevik.tonicapp.R.id.tool_bar_header_image, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityAboutWebviewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and fills a six-element array, one element
        // per slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityAboutWebviewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count 1 reserves local field id 0, which updateLiveDataRegistration uses for the
        // isVisible LiveData.
        super(bindingComponent, root, 1
            , (android.widget.ProgressBar) bindings[2]
            , (androidx.appcompat.widget.Toolbar) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.webkit.WebView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // These tags have already served mapBindings in locating the views, so they are cleared
        // here.
        this.mboundView0.setTag(null);
        this.progressBar.setTag(null);
        this.webview.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR, because 0x4 falls in both the 0x7 and the 0x6
                // masks and already triggers every binding.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the viewmodel variable id
        if (1 == variableId) {
            setViewmodel((com.dorvevik.tonicapp.feature.home.model.AboutLiveDataViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable com.dorvevik.tonicapp.feature.home.model.AboutLiveDataViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // 0x2 falls in both masks, so a new model re-registers isVisible and also reapplies
            // the URL and the client.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Slot 0 is the one passed to updateLiveDataRegistration(0, ...) in executeBindings.
            case 0 :
                return onChangeViewmodelIsVisible((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelIsVisible(androidx.lifecycle.LiveData<java.lang.Boolean> ViewmodelIsVisible, int fieldId) {
        // 0 means the whole object changed
        if (fieldId == 0) {
            synchronized(this) {
                    // Only the 0x7 branch tests 0x1, so a LiveData update refreshes the progress
                    // bar without reloading the web view. Returning true asks for a rebind.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The mask is copied and cleared under the lock, so a change that arrives during this
            // pass sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean viewmodelIsVisibleGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewmodelIsVisible = null;
        com.dorvevik.tonicapp.feature.home.model.AboutLiveDataViewModel viewmodel = mViewmodel;
        java.lang.String viewmodelUrl = null;
        android.webkit.WebViewClient viewmodelWebviewClient = null;

        if ((dirtyFlags & 0x7L) != 0) {



                if (viewmodel != null) {
                    // read viewmodel.isVisible
                    viewmodelIsVisible = viewmodel.isVisible();
                }
                // Replaces whatever LiveData slot 0 observed before. With no model this passes
                // null, so the old view model's LiveData stops driving updates.
                updateLiveDataRegistration(0, viewmodelIsVisible);


                if (viewmodelIsVisible != null) {
                    // read viewmodel.isVisible.getValue()
                    viewmodelIsVisibleGetValue = viewmodelIsVisible.getValue();
                }
        }
        // Only a model change or a full invalidate reaches here. For example, dirtyFlags 0x1 gives
        // 0x1 & 0x6 = 0, so the URL and the client are skipped.
        if ((dirtyFlags & 0x6L) != 0) {



                if (viewmodel != null) {
                    // read viewmodel.getWebviewClient()
                    viewmodelWebviewClient = viewmodel.getWebviewClient();
                    // read viewmodel.getUrl()
                    viewmodelUrl = viewmodel.getUrl();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // safeUnbox turns a null value (no model, no LiveData, or no value posted yet) into
            // false.
            com.dorvevik.tonicapp.feature.home.adapter.BindingAdapters.hide(this.progressBar, androidx.databinding.ViewDataBinding.safeUnbox(viewmodelIsVisibleGetValue));
        }
        if ((dirtyFlags & 0x6L) != 0) {

            com.dorvevik.tonicapp.feature.home.adapter.BindingAdapters.loadUrl(this.webview, viewmodelUrl);
            com.dorvevik.tonicapp.feature.home.adapter.BindingAdapters.setWebViewClient(this.webview, viewmodelWebviewClient);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel.isVisible
        flag 1 (0x2L): viewmodel
        flag 2 (0x4L): null
    flag mapping end*/
}
