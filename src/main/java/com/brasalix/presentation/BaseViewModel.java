/*
 * Gives each view model one RoboBinding PresentationModelChangeSupport, created in the
 * constructor. Subclasses use it to announce changed properties or to ask bound views to refresh
 * everything.
 */
package com.brasalix.presentation;

import org.robobinding.presentationmodel.HasPresentationModelChangeSupport;
import org.robobinding.presentationmodel.PresentationModelChangeSupport;

public abstract class BaseViewModel implements HasPresentationModelChangeSupport {

    private final PresentationModelChangeSupport changeSupport;

    public BaseViewModel() {
        changeSupport = new PresentationModelChangeSupport(this);
    }

    /**
     * Fires one change event per name, in the order given; an empty argument list fires nothing.
     */
    protected void firePropertyChange(String... propertyNames) {
        for (String name : propertyNames) {
            changeSupport.firePropertyChange(name);
        }
    }

    public void refreshViewModel() {
        changeSupport.refreshPresentationModel();
    }

    @Override
    public PresentationModelChangeSupport getPresentationModelChangeSupport() {
        return changeSupport;
    }

}
