/*
 * Binds a string property to an HtmlTextView: each new value is rendered as HTML with images
 * fetched over HTTP, and links become clickable through the link movement method.
 */
package com.brasalix.view;

import org.robobinding.viewattribute.property.OneWayPropertyViewAttribute;
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;
import org.sufficientlysecure.htmltextview.LocalLinkMovementMethod;

public class HtmlTextViewHtmlAttribute implements OneWayPropertyViewAttribute<HtmlTextView, String> {
    @Override
    public void updateView(HtmlTextView view, String value) {
        view.setHtml(value, new HtmlHttpImageGetter(view));
        view.setMovementMethod(LocalLinkMovementMethod.getInstance());
    }
}
