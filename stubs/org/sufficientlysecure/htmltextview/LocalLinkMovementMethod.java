package org.sufficientlysecure.htmltextview;

import android.text.method.LinkMovementMethod;

/**
 * Stand-in for html-textview's LocalLinkMovementMethod: the platform's link handling, as one
 * shared instance.
 */
public class LocalLinkMovementMethod extends LinkMovementMethod {

    private static LocalLinkMovementMethod instance;

    public static LocalLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new LocalLinkMovementMethod();
        }
        return instance;
    }
}
