/*
 * Binds the views of the activity_about_webview layout (progress bar, toolbar, header image,
 * header title and web view) and holds an AboutLiveDataViewModel variable for the layout's
 * expressions. The static inflate overloads build that layout through
 * ViewDataBinding.inflateInternal, and bind wraps a view that has already been inflated. The
 * overloads without a component argument pass DataBindingUtil.getDefaultComponent(). A subclass
 * supplies setViewmodel, which stores the model and schedules a rebind.
 */
package com.dorvevik.tonicapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.home.model.AboutLiveDataViewModel;

public abstract class ActivityAboutWebviewBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar tonicToolbar;

  @NonNull
  public final ImageView toolBarHeaderImage;

  @NonNull
  public final TextView toolBarHeaderTitle;

  @NonNull
  public final WebView webview;

  /**
   * Written only through the subclass's setViewmodel and read back by getViewmodel; it is null
   * until a model is set.
   */
  @Bindable
  protected AboutLiveDataViewModel mViewmodel;

  /**
   * The views arrive already resolved from the subclass. _localFieldCount is the number of
   * observables the subclass tracks, which is 1 in the implementation: the isVisible LiveData.
   */
  protected ActivityAboutWebviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar progressBar, Toolbar tonicToolbar, ImageView toolBarHeaderImage,
      TextView toolBarHeaderTitle, WebView webview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
    this.tonicToolbar = tonicToolbar;
    this.toolBarHeaderImage = toolBarHeaderImage;
    this.toolBarHeaderTitle = toolBarHeaderTitle;
    this.webview = webview;
  }

  public abstract void setViewmodel(@Nullable AboutLiveDataViewModel viewmodel);

  @Nullable
  public AboutLiveDataViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static ActivityAboutWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAboutWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot act as in LayoutInflater.inflate, so with attachToRoot false the root
    // only supplies layout parameters.
    return ViewDataBinding.<ActivityAboutWebviewBinding>inflateInternal(inflater, R.layout.activity_about_webview, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAboutWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAboutWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and false, the inflated view is attached to nothing, and the caller must
    // add getRoot() to a parent itself.
    return ViewDataBinding.<ActivityAboutWebviewBinding>inflateInternal(inflater, R.layout.activity_about_webview, null, false, component);
  }

  public static ActivityAboutWebviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAboutWebviewBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated activity_about_webview layout. The cast is needed
    // because bind returns the base ViewDataBinding type.
    return (ActivityAboutWebviewBinding)bind(component, view, R.layout.activity_about_webview);
  }
}
