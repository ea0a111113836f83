/*
 * Base for dialog view models. It holds a dismiss callback and a dialog controller that arrives
 * later through setDialogController. Subclasses close their dialog by calling dismiss, which needs
 * that controller to have been set first.
 */
package com.brasalix.presentation;

import com.brasalix.engine.contracts.DialogDismissCallback;
import com.brasalix.service.UserDialogService;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

public abstract class BaseDialogViewModel extends BaseViewModel implements UserDialogService.DialogControllerReceiver {

    private final Logger log = LoggerFactory.getLogger(BaseDialogViewModel.class);
    private UserDialogService.DialogController dialogController = null;

    /**
     * Defaults to a no-op, so getCallback returns null only if a caller passes null to the second
     * constructor.
     */
    private DialogDismissCallback callback = () -> {
        // do nothing
    };

    public BaseDialogViewModel() {
    }

    public BaseDialogViewModel(DialogDismissCallback callback) {
        this.callback = callback;
    }

    public DialogDismissCallback getCallback() {
        return callback;
    }

    @Override
    public void setDialogController(UserDialogService.DialogController dialogController) {
        this.dialogController = dialogController;
    }

    protected void dismiss() {
        // Without a controller this logs an error and returns rather than throwing.
        if (dialogController == null) {
            log.error("Trying to dismiss dialog but DialogControl is null!");
        } else {
            dialogController.dismiss();
        }
    }

}
