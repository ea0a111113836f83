/*
 * Describes a two-action dialog: a title, a description, and for each of a positive and a negative
 * action a text, an optional drawable and a receiver. Instances are made only through Builder,
 * whose defaults are empty strings, no drawables and no-op receivers. confirm and close each
 * dismiss through the superclass first and then notify their matching receiver.
 */
package com.brasalix.presentation;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.google.common.base.Optional;

import org.robobinding.annotation.PresentationModel;

@PresentationModel
public class CustomDialogViewModel extends WarningDialogViewModel {
    /**
     * Starts false; the constructor always overwrites it with the builder's value.
     */
    private boolean isPermanentDialog = false;
    /**
     * Holds the same string that is passed up to the superclass as the title.
     */
    private final String header;
    private final String positiveActionText;
    private final String negativeActionText;
    private final DrawableAttribute positiveDrawable;
    private final DrawableAttribute negativeDrawable;
    private final PositiveActionReceiver positiveReceiver;
    private final NegativeActionReceiver negativeReceiver;

    /**
     * Notified by close, after the dialog has been dismissed.
     */
    public interface NegativeActionReceiver {
        void negativeActionReceived();
    }

    /**
     * Notified by confirm, after the dialog has been dismissed.
     */
    public interface PositiveActionReceiver {
        void positiveActionReceived();
    }


    /**
     * Private, so Builder is the only way to create an instance; header is taken from title rather
     * than from a separate argument.
     */
    private CustomDialogViewModel(String title, String description,
                                  String positiveActionText, String negativeActionText,
                                  DrawableAttribute positiveDrawable, DrawableAttribute negativeDrawable,
                                  PositiveActionReceiver positiveReceiver, NegativeActionReceiver negativeReceiver,
                                  boolean isPermanentDialog) {

        super(title, description, "");
        this.header = title;
        this.positiveActionText = positiveActionText;
        this.negativeActionText = negativeActionText;
        this.positiveDrawable = positiveDrawable;
        this.negativeDrawable = negativeDrawable;
        this.positiveReceiver = positiveReceiver;
        this.negativeReceiver = negativeReceiver;
        this.isPermanentDialog = isPermanentDialog;
    }

    public String getHeader() {
        return header;
    }

    public String getNegativeActionText() {
        return negativeActionText;
    }

    public String getPositiveActionText() {
        return positiveActionText;
    }

    /**
     * Wraps the possibly null drawable so callers test for presence instead of null; it is absent
     * unless the builder set one.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public Optional<DrawableAttribute> getPositiveDrawable() {
        return Optional.fromNullable(positiveDrawable);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public Optional<DrawableAttribute> getNegativeDrawable() {
        return Optional.fromNullable(negativeDrawable);
    }

    public boolean getIsPermanentDialog() {
        return !isPermanentDialog;
    }

    /**
     * Dismisses first, then runs the negative receiver, which does nothing unless the builder was
     * given one.
     */
    @Override
    public void close() {
        super.dismiss();
        negativeReceiver.negativeActionReceived();
    }

    /**
     * Same order as close, but runs the positive receiver.
     */
    public void confirm() {
        super.dismiss();
        positiveReceiver.positiveActionReceived();
    }

    /**
     * Every field starts at a usable default: empty texts, no drawables, no-op receivers and not
     * permanent. So build works even when no setter is called.
     */
    public static class Builder {
        private String header = "";
        private String description = "";
        private String negativeActionText = "";
        private String positiveActionText = "";
        private DrawableAttribute positiveDrawable = null;
        private DrawableAttribute negativeDrawable = null;
        private PositiveActionReceiver positiveReceiver = () -> {
            // do nothing
        };
        private NegativeActionReceiver negativeReceiver = () -> {
        };

        private boolean isPermanentDialog = false;

        /**
         * Each setter returns this so calls chain, for example new
         * Builder().header("Exit").positiveActionText("OK").build().
         */
        public Builder positiveReceiver(PositiveActionReceiver positiveReceiver) {
            this.positiveReceiver = positiveReceiver;
            return this;
        }

        public Builder negativeReceiver(NegativeActionReceiver negativeReceiver) {
            this.negativeReceiver = negativeReceiver;
            return this;
        }

        public Builder header(String header) {
            this.header = header;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder negativeActionText(String negativeActionText) {
            this.negativeActionText = negativeActionText;
            return this;
        }

        public Builder positiveActionText(String positiveActionText) {
            this.positiveActionText = positiveActionText;
            return this;
        }

        public Builder positiveDrawable(DrawableAttribute positiveDrawable) {
            this.positiveDrawable = positiveDrawable;
            return this;
        }

        public Builder negativeDrawable(DrawableAttribute negativeDrawable) {
            this.negativeDrawable = negativeDrawable;
            return this;
        }

        public Builder isPermanentDialog(boolean isPermanentDialog) {
            this.isPermanentDialog = isPermanentDialog;
            return this;
        }

        /**
         * Each call creates a new view model from the builder's current values. Changing the
         * builder afterwards does not affect models already built, because their fields are final.
         */
        public CustomDialogViewModel build() {
            return new CustomDialogViewModel(header, description,
                    positiveActionText, negativeActionText,
                    positiveDrawable, negativeDrawable,
                    positiveReceiver, negativeReceiver,
                    isPermanentDialog);
        }
    }

    /**
     * Pairs an int drawable value with one of four positions; both fields are public and final.
     */
    public static class DrawableAttribute {
        public final Position position;
        public final int drawable;

        public DrawableAttribute(Position position, int drawable) {
            this.position = position;
            this.drawable = drawable;
        }

        public enum Position {TOP, BOTTOM, RIGHT, LEFT}
    }
}
