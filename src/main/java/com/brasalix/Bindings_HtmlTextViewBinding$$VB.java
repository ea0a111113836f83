/*
 * Adapts Bindings.HtmlTextViewBinding to the ViewBinding interface for HtmlTextView. It holds the
 * custom binding passed in and forwards mapBindingAttributes to it, so the "html" mapping comes
 * only from that class.
 */
package com.brasalix;

import org.robobinding.viewbinding.BindingAttributeMappings;
import org.robobinding.viewbinding.ViewBinding;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class Bindings_HtmlTextViewBinding$$VB implements ViewBinding<HtmlTextView> {
    
    final Bindings.HtmlTextViewBinding customViewBinding;
    
    public Bindings_HtmlTextViewBinding$$VB(Bindings.HtmlTextViewBinding customViewBinding) {
        this.customViewBinding = customViewBinding;
    }
    
    @Override
    public void mapBindingAttributes(BindingAttributeMappings<HtmlTextView> mapper) {
        customViewBinding.mapBindingAttributes(mapper);
    }
    
}
