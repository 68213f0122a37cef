/*
 * Binds the activity_match layout to a data-binding object that exposes its content container and
 * door view and carries a KnockSession model. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.activity_match, and every bind overload ends in
 * ViewDataBinding.bind. The returned object is therefore whichever subclass the data-binding
 * library maps to that layout. The model goes in through setModel and comes back out through
 * getModel.
 */
package org.welnovel.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import knock.KnockSession;

import org.welnovel.messenger.web.R;
import org.welnovel.ui.knockknock.view.MatchDoorView;

/**
 * 配对页面
 */
public abstract class ActivityMatchBinding extends ViewDataBinding {

    /**
     * Written only by a subclass's setModel, so getModel returns null until setModel has been
     * called with a value.
     */
    @Bindable
    protected KnockSession mModel;

    @NonNull
    public final LinearLayout content;

    @NonNull
    public final MatchDoorView doorView;

    /**
     * The views arrive already resolved from the inflated tree, and _localFieldCount is handed to
     * ViewDataBinding unchanged.
     */
    protected ActivityMatchBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout content, MatchDoorView doorView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.content = content;
        this.doorView = doorView;
    }
    public abstract void setModel(@Nullable KnockSession model);


    //获取数据模型
    @Nullable
    public KnockSession getModel() {
        return mModel;
    }

    @NonNull
    public static ActivityMatchBinding inflate(@NonNull LayoutInflater inflater) {
        // Falls back to the globally configured default component, which is null unless one was
        // set through DataBindingUtil.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    public static ActivityMatchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }


    @NonNull
    @Deprecated
    public static ActivityMatchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_match, root, attachToRoot, component);
    }


    @NonNull
    @Deprecated
    public static ActivityMatchBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes a null parent and false, so the view comes back detached and without layout
        // parameters from any parent.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_match, null, false, component);
    }


    public static ActivityMatchBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityMatchBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout ID lets the library pick the binding class for activity_match; the result is
        // cast to this abstract type.
        return (ActivityMatchBinding) ViewDataBinding.bind(component, view, R.layout.activity_match);
    }
}
