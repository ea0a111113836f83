/*
 * Wraps Bindings.MoreTextViewBinding as a ViewBinding for TextView. It keeps the instance given to
 * the constructor and passes mapBindingAttributes straight through, so only the "drawable" mapping
 * is added.
 */
package com.brasalix;

import android.widget.TextView;

import org.robobinding.viewbinding.BindingAttributeMappings;
import org.robobinding.viewbinding.ViewBinding;

public class Bindings_MoreTextViewBinding$$VB implements ViewBinding<TextView> {
    
    final Bindings.MoreTextViewBinding customViewBinding;
    
    public Bindings_MoreTextViewBinding$$VB(Bindings.MoreTextViewBinding customViewBinding) {
        this.customViewBinding = customViewBinding;
    }
    
    @Override
    public void mapBindingAttributes(BindingAttributeMappings<TextView> mapper) {
        customViewBinding.mapBindingAttributes(mapper);
    }
    
}
