/*
 * Wraps Bindings.ImageViewBinding as a ViewBinding for ImageView. It keeps the instance given to
 * the constructor and delegates mapBindingAttributes to it, which registers the "src" mapping.
 */
package com.brasalix;

import android.widget.ImageView;

import org.robobinding.viewbinding.BindingAttributeMappings;
import org.robobinding.viewbinding.ViewBinding;

public class Bindings_ImageViewBinding$$VB implements ViewBinding<ImageView> {
    
    final Bindings.ImageViewBinding customViewBinding;
    
    public Bindings_ImageViewBinding$$VB(Bindings.ImageViewBinding customViewBinding) {
        this.customViewBinding = customViewBinding;
    }
    
    @Override
    public void mapBindingAttributes(BindingAttributeMappings<ImageView> mapper) {
        customViewBinding.mapBindingAttributes(mapper);
    }
    
}
