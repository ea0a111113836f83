package com.brasalix.engine.contracts;

/**
 * Contract telling that the listener will get a callback if the dialog is dismissed
 */
public interface DialogDismissCallback {
    /**
     * Carries no detail of how the dialog was dismissed.
     */
    void onDismissDialog();
}
