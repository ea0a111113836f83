/*
 * Adapts WarningDialogViewModel to RoboBinding's presentation-model contract so that layouts can
 * bind to it by name. The declared name sets tell the binder what exists, and tryToCreateProperty
 * and tryToCreateFunction turn one name or descriptor into an accessor or a callable that forwards
 * to the wrapped model. Names outside those handled get null. No data-set properties and no
 * dependencies between properties are declared.
 */
package com.brasalix.presentation;

import com.brasalix.engine.contracts.DialogDismissCallback;
import com.brasalix.service.UserDialogService;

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

public class WarningDialogViewModel$$PM extends AbstractPresentationModelObject {
    /**
     * The wrapped model that every property accessor and function created below reads from or
     * writes to.
     */
    final WarningDialogViewModel presentationModel;

    public WarningDialogViewModel$$PM(WarningDialogViewModel presentationModel) {
        super(presentationModel);
        this.presentationModel = presentationModel;
    }

    @Override
    public Set<String> propertyNames() {
        // Each name here needs a matching branch in tryToCreateProperty, or the binder gets null
        // for it.
        return Sets.newHashSet(new String[]{"button", "callback", "description", "dialogController", "title"});
    }

    @Override
    public Set<String> dataSetPropertyNames() {
        return Sets.newHashSet();
    }

    @Override
    public Set<MethodDescriptor> eventMethods() {
        // Descriptors are built from the method name alone, so tryToCreateFunction can recognise
        // them by comparing against a freshly built descriptor with the same name.
        return Sets.newHashSet(new MethodDescriptor[]{
            createMethodDescriptor("close"),
            createMethodDescriptor("refreshViewModel")
        });
    }

    @Override
    public Map<String, Set<String>> propertyDependencies() {
        // An empty map declares that no property's value depends on another property.
        return Maps.newHashMap();
    }

    @Override
    public SimpleProperty tryToCreateProperty(String propertyName) {
        if (propertyName.equals("button")) {
            // The flag pair (true, false) goes with an accessor that overrides only getValue, so
            // the binder can read "button" but not write it.
            PropertyDescriptor descriptor = createPropertyDescriptor(String.class, propertyName, true, false);
            AbstractGetSet getSet = new AbstractGetSet<String>(descriptor) {

                @Override
                public String getValue() {
                    return WarningDialogViewModel$$PM.this.presentationModel.getButton();
                }

            };
            return new SimpleProperty(this, descriptor, getSet);
        }
        if (propertyName.equals("callback")) {
            PropertyDescriptor descriptor =
                    createPropertyDescriptor(DialogDismissCallback.class, propertyName, true, false);
            AbstractGetSet getSet = new AbstractGetSet<DialogDismissCallback>(descriptor) {

                @Override
                public DialogDismissCallback getValue() {
                    return WarningDialogViewModel$$PM.this.presentationModel.getCallback();
                }

            };
            return new SimpleProperty(this, descriptor, getSet);
        }
        if (propertyName.equals("dialogController")) {
            // The flags are reversed here (false, true) and only setValue is overridden, so the
            // binder can push a controller into the model but never read one back.
            PropertyDescriptor descriptor =
                    createPropertyDescriptor(UserDialogService.DialogController.class, propertyName, false, true);
            AbstractGetSet getSet = new AbstractGetSet<UserDialogService.DialogController>(descriptor) {

                @Override
                public void setValue(UserDialogService.DialogController dialogController) {
                    WarningDialogViewModel$$PM.this.presentationModel.setDialogController(dialogController);
                }

            };
            return new SimpleProperty(this, descriptor, getSet);
        }
        if (propertyName.equals("description")) {
            PropertyDescriptor descriptor = createPropertyDescriptor(String.class, propertyName, true, false);
            AbstractGetSet getSet = new AbstractGetSet<String>(descriptor) {

                @Override
                public String getValue() {
                    return WarningDialogViewModel$$PM.this.presentationModel.getDescription();
                }

            };
            return new SimpleProperty(this, descriptor, getSet);
        }
        if (propertyName.equals("title")) {
            PropertyDescriptor descriptor = createPropertyDescriptor(String.class, propertyName, true, false);
            AbstractGetSet getSet = new AbstractGetSet<String>(descriptor) {

                @Override
                public String getValue() {
                    return WarningDialogViewModel$$PM.this.presentationModel.getTitle();
                }

            };
            return new SimpleProperty(this, descriptor, getSet);
        }
        // Null tells the caller that no property of this name exists on the model.
        return null;
    }

    @Override
    public DataSetProperty tryToCreateDataSetProperty(String propertyName) {
        return null;
    }

    @Override
    public Function tryToCreateFunction(MethodDescriptor methodDescriptor) {
        // The incoming descriptor is matched by equality against a new one named "close". Binding
        // arguments are ignored, and the call returns null because close is void.
        if (methodDescriptor.equals(createMethodDescriptor("close"))) {
            return new Function() {

                @Override
                public Object call(Object... args) {
                    presentationModel.close();
                    return null;
                }

            };
        }
        if (methodDescriptor.equals(createMethodDescriptor("refreshViewModel"))) {
            return new Function() {

                @Override
                public Object call(Object... args) {
                    presentationModel.refreshViewModel();
                    return null;
                }

            };
        }
        // Any other descriptor has no function here.
        return null;
    }
}
