/*
 * Holds the fixed title, description and button text of a warning dialog, plus a dismiss callback
 * handed up to BaseDialogViewModel. Closing the dialog dismisses it and then notifies that
 * callback. The nested Builder starts from string-resource defaults and lets callers replace each
 * part before building.
 */
package com.brasalix.presentation;

import android.content.Context;

import com.brasalix.R;
import com.brasalix.engine.contracts.DialogDismissCallback;

import org.robobinding.annotation.PresentationModel;

@PresentationModel
public class WarningDialogViewModel extends BaseDialogViewModel {

    private final String description;
    private final String title;
    private final String button;

    public WarningDialogViewModel(final String title, final String description, final String button) {
        // Passes a null callback, so close skips the notification for models built this way.
        this(title, description, button, null);
    }

    public WarningDialogViewModel(final String title, final String description, final String button, final DialogDismissCallback callback) {
        super(callback);
        this.title = title;
        this.description = description;
        this.button = button;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButton() {
        return button;
    }

    /**
     * Bound as the "close" event by the generated presentation model. Runs the dismiss callback,
     * if there is one, after the dialog has closed.
     */
    public void close() {
        super.dismiss();
        // The null check covers the three-argument constructor and any Builder given
        // callback(null).
        if (getCallback() != null) {
            getCallback().onDismissDialog();
        }
    }

    public static class Builder {

        private String title;
        private String description;
        private String button;
        /**
         * A no-op default means a built model has a non-null callback unless callback(null) is
         * called.
         */
        private DialogDismissCallback callback = () -> {
        };

        /**
         * Defaults come from resources: title and description both use R.string.warning, and the
         * button uses R.string.ok.
         */
        public Builder(final Context context) {
            this.title = context.getResources().getString(R.string.warning);
            this.description = context.getResources().getString(R.string.warning);
            this.button = context.getResources().getString(R.string.ok);
        }

        public Builder title(final String title) {
            this.title = title;
            return this;
        }

        public Builder description(final String description) {
            this.description = description;
            return this;
        }

        public Builder button(final String button) {
            this.button = button;
            return this;
        }

        public Builder callback(final DialogDismissCallback callback) {
            this.callback = callback;
            return this;
        }

        public WarningDialogViewModel build() {
            // Each build uses the values set so far, so one Builder can produce several models.
            return new WarningDialogViewModel(title, description, button, callback);
        }
    }
}
