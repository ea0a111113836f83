/*
 * Adapts a CustomDialogViewModel to RoboBinding's presentation model contract. The name sets
 * describe what can be bound: eleven properties and three events. tryToCreateProperty and
 * tryToCreateFunction build the accessor or function for a single name, and each forwards to the
 * wrapped model. Values are read from the model when an accessor is used, so nothing is cached
 * here. Each name in the sets has its own branch, and any name without one yields null.
 */
package com.brasalix.presentation;

import com.brasalix.engine.contracts.DialogDismissCallback;
import com.brasalix.service.UserDialogService;
import com.google.common.base.Optional;

import java.util.Map;
import java.util.Set;

import org.robobinding.function.Function;
import org.robobinding.function.MethodDescriptor;
import org.robobinding.presentationmodel.AbstractPresentationModelObject;
import org.robobinding.property.AbstractGetSet;
import org.robobinding.property.DataSetProperty;
import org.robobinding.property.PropertyDescriptor;
import org.robobinding.property.SimpleProperty;
import org.robobinding.util.Maps;
import org.robobinding.util.Sets;

public class CustomDialogViewModel$$PM extends AbstractPresentationModelObject {
    /**
     * The wrapped view model, also handed to the superclass; every accessor and function below
     * calls into this same instance.
     */
    final CustomDialogViewModel presentationModel;

    public CustomDialogViewModel$$PM(CustomDialogViewModel presentationModel1) {
        super(presentationModel1);
        this.presentationModel = presentationModel1;
    }

    /**
     * Each entry must match one string branch in tryToCreateProperty, and there are eleven of
     * each.
     */
    public Set<String> propertyNames() {
        return Sets.newHashSet("button", "callback", "description", "dialogController", "header", "isPermanentDialog", "negativeActionText", "negativeDrawable", "positiveActionText", "positiveDrawable", "title");
    }

    /**
     * Empty, because the dialog exposes no list-valued bindings; tryToCreateDataSetProperty
     * returns null to match.
     */
    public Set<String> dataSetPropertyNames() {
        return Sets.newHashSet();
    }

    /**
     * Each descriptor is built from a name alone with no parameter types, so it stands for the
     * no-argument close, confirm and refreshViewModel.
     */
    public Set<MethodDescriptor> eventMethods() {
        return Sets.newHashSet(this.createMethodDescriptor("close"), this.createMethodDescriptor("confirm"), this.createMethodDescriptor("refreshViewModel"));
    }

    /**
     * No property is declared to depend on another, so a change event for one name does not imply
     * others.
     */
    public Map<String, Set<String>> propertyDependencies() {
        return Maps.newHashMap();
    }

    /**
     * Builds an accessor for one property name, making a new descriptor and accessor on every
     * call; it returns null for a name it does not know.
     */
    public SimpleProperty tryToCreateProperty(String propertyName) {
        if (propertyName.equals("isPermanentDialog")) {
            // The flags mark the property readable and not writable. The value is the model's
            // getIsPermanentDialog result, boxed to Boolean.
            PropertyDescriptor isPermanentDialog1 = this.createPropertyDescriptor(Boolean.class, propertyName, true, false);
            AbstractGetSet isPermanentDialog = new AbstractGetSet<Boolean>(isPermanentDialog1) {
                public Boolean getValue() {
                    return CustomDialogViewModel$$PM.this.presentationModel.getIsPermanentDialog();
                }
            };
            return new SimpleProperty(this, isPermanentDialog1, isPermanentDialog);
        } else if (propertyName.equals("description")) {
            // Same read-only pattern as above. The getter runs on each read, so a refresh shows
            // whatever the model holds at that moment.
            PropertyDescriptor getDescription1 = this.createPropertyDescriptor(String.class, propertyName, true, false);
            AbstractGetSet getDescription = new AbstractGetSet<String>(getDescription1) {
                public String getValue() {
                    return CustomDialogViewModel$$PM.this.presentationModel.getDescription();
                }
            };
            return new SimpleProperty(this, getDescription1, getDescription);
        } else if (propertyName.equals("dialogController")) {
            // This is the only write-only property: the flags are not readable and writable, and
            // only setValue is overridden. A binding can therefore push a dialog controller into
            // the model, which is what lets a later dismiss reach the dialog.
            PropertyDescriptor setDialogController1 = this.createPropertyDescriptor(UserDialogService.DialogController.class, propertyName, false, true);
            AbstractGetSet setDialogController = new AbstractGetSet<UserDialogService.DialogController>(setDialogController1) {
                public void setValue(UserDialogService.DialogController value) {
                    CustomDialogViewModel$$PM.this.presentationModel.setDialogController(value);
                }
            };
            return new SimpleProperty(this, setDialogController1, setDialogController);
        } else if (propertyName.equals("positiveDrawable")) {
            // Declared with the raw Optional type, so the element type is not carried. The value
            // is absent when the builder was given no positive drawable.
            PropertyDescriptor getPositiveDrawable1 = this.createPropertyDescriptor(Optional.class, propertyName, true, false);
            AbstractGetSet getPositiveDrawable = new AbstractGetSet<Optional>(getPositiveDrawable1) {
                public Optional getValue() {
                    return CustomDialogViewModel$$PM.this.presentationModel.getPositiveDrawable();
                }
            };
            return new SimpleProperty(this, getPositiveDrawable1, getPositiveDrawable);
        } else if (propertyName.equals("button")) {
            // Read from getButton, which the model inherits because CustomDialogViewModel does not
            // declare it.
            PropertyDescriptor getButton1 = this.createPropertyDescriptor(String.class, propertyName, true, false);
            AbstractGetSet getButton = new AbstractGetSet<String>(getButton1) {
                public String getValue() {
                    return CustomDialogViewModel$$PM.this.presentationModel.getButton();
                }
            };
            return new SimpleProperty(this, getButton1, getButton);
        } else if (propertyName.equals("negativeDrawable")) {
            // Mirrors positiveDrawable for the negative action's drawable.
            PropertyDescriptor getNegativeDrawable1 = this.createPropertyDescriptor(Optional.class, propertyName, true, false);
            AbstractGetSet getNegativeDrawable = new AbstractGetSet<Optional>(getNegativeDrawable1) {
                public Optional getValue() {
                    return CustomDialogViewModel$$PM.this.presentationModel.getNegativeDrawable();
                }
            };
            return new SimpleProperty(this, getNegativeDrawable1, getNegativeDrawable);
        } else if (propertyName.equals("title")) {
            // Read-only, like every getter branch here.
            PropertyDescriptor getTitle1 = this.createPropertyDescriptor(String.class, propertyName, true, false);
            AbstractGetSet getTitle = new AbstractGetSet<String>(getTitle1) {
                public String getValue() {
                    return CustomDialogViewModel$$PM.this.presentationModel.getTitle();
                }
            };
            return new SimpleProperty(this, getTitle1, getTitle);
        } else if (propertyName.equals("positiveActionText")) {
            // Text for the confirm action; it is an empty string when the builder was not given
            // one.
            PropertyDescriptor getPositiveActionText1 = this.createPropertyDescriptor(String.class, propertyName, true, false);
            AbstractGetSet getPositiveActionText = new AbstractGetSet<String>(getPositiveActionText1) {
                public String getValue() {
                    return CustomDialogViewModel$$PM.this.presentationModel.getPositiveActionText();
                }
            };
            return new SimpleProperty(this, getPositiveActionText1, getPositiveActionText);
        } else if (propertyName.equals("callback")) {
            // Exposes the dismiss callback read-only; with no setter binding, views can read it
            // but never replace it.
            PropertyDescriptor getCallback1 = this.createPropertyDescriptor(DialogDismissCallback.class, propertyName, true, false);
            AbstractGetSet getCallback = new AbstractGetSet<DialogDismissCallback>(getCallback1) {
                public DialogDismissCallback getValue() {
                    return CustomDialogViewModel$$PM.this.presentationModel.getCallback();
                }
            };
            return new SimpleProperty(this, getCallback1, getCallback);
        } else if (propertyName.equals("header")) {
            // In the model, header is filled from the same title argument passed to the
            // constructor.
            PropertyDescriptor getHeader1 = this.createPropertyDescriptor(String.class, propertyName, true, false);
            AbstractGetSet getHeader = new AbstractGetSet<String>(getHeader1) {
                public String getValue() {
                    return CustomDialogViewModel$$PM.this.presentationModel.getHeader();
                }
            };
            return new SimpleProperty(this, getHeader1, getHeader);
        } else if (propertyName.equals("negativeActionText")) {
            // Text for the close action, paired with the close function below.
            PropertyDescriptor getNegativeActionText1 = this.createPropertyDescriptor(String.class, propertyName, true, false);
            AbstractGetSet getNegativeActionText = new AbstractGetSet<String>(getNegativeActionText1) {
                public String getValue() {
                    return CustomDialogViewModel$$PM.this.presentationModel.getNegativeActionText();
                }
            };
            return new SimpleProperty(this, getNegativeActionText1, getNegativeActionText);
        } else {
            // Any name not matched above ends here.
            return null;
        }
    }

    /**
     * Compares the requested descriptor by equality with freshly built ones. Each returned
     * Function ignores its parameters and returns null, since the model methods it calls return
     * nothing.
     */
    public Function tryToCreateFunction(MethodDescriptor methodDescriptor) {
        if (methodDescriptor.equals(this.createMethodDescriptor("close"))) {
            return new Function() {
                public Object call(Object... parameters) {
                    CustomDialogViewModel$$PM.this.presentationModel.close();
                    return null;
                }
            };
        } else if (methodDescriptor.equals(this.createMethodDescriptor("confirm"))) {
            return new Function() {
                public Object call(Object... parameters) {
                    CustomDialogViewModel$$PM.this.presentationModel.confirm();
                    return null;
                }
            };
        } else {
            // The last case yields null for any descriptor that eventMethods does not list.
            return methodDescriptor.equals(this.createMethodDescriptor("refreshViewModel")) ? new Function() {
                public Object call(Object... parameters) {
                    CustomDialogViewModel$$PM.this.presentationModel.refreshViewModel();
                    return null;
                }
            } : null;
        }
    }

    /**
     * No data set properties exist, so every lookup returns null.
     */
    public DataSetProperty tryToCreateDataSetProperty(String propertyName) {
        return null;
    }
}
