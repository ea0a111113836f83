/*
 * Adapts Bindings.RecyclerViewBinding to the ViewBinding interface for RecyclerView. It stores the
 * binding passed in and forwards mapBindingAttributes to it, which maps the "display" attribute.
 */
package com.brasalix;

import android.support.v7.widget.RecyclerView;

import org.robobinding.viewbinding.BindingAttributeMappings;
import org.robobinding.viewbinding.ViewBinding;

public class Bindings_RecyclerViewBinding$$VB implements ViewBinding<RecyclerView> {
    
    final Bindings.RecyclerViewBinding customViewBinding;
    
    public Bindings_RecyclerViewBinding$$VB(Bindings.RecyclerViewBinding customViewBinding) {
        this.customViewBinding = customViewBinding;
    }
    
    @Override
    public void mapBindingAttributes(BindingAttributeMappings<RecyclerView> mapper) {
        customViewBinding.mapBindingAttributes(mapper);
    }
    
}
