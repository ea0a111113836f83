/*
 * Adapts a PlayerViewModel for RoboBinding. It exposes two read-only properties, expiryMessageType
 * and topics, and two no-argument events, refreshViewModel and launchPlayer. Each accessor or
 * function reads or calls the wrapped model at the moment it is used, and any unknown name or
 * descriptor yields null.
 */
package com.brasalix.presentation;

import com.brasalix.activity.RougePlayerActivity;

import java.util.List;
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

public class PlayerViewModel$$PM extends AbstractPresentationModelObject {
    /**
     * The model that every accessor and function forwards to.
     */
    final PlayerViewModel presentationModel;

    public PlayerViewModel$$PM(PlayerViewModel presentationModel1) {
        super(presentationModel1);
        this.presentationModel = presentationModel1;
    }

    public Set<String> propertyNames() {
        // Must match the two string branches in tryToCreateProperty.
        return Sets.newHashSet("expiryMessageType", "topics");
    }

    public Set<String> dataSetPropertyNames() {
        return Sets.newHashSet();
    }

    public Set<MethodDescriptor> eventMethods() {
        // Neither descriptor names parameter types, matching the no-argument methods they stand
        // for.
        return Sets.newHashSet(this.createMethodDescriptor("refreshViewModel"), this.createMethodDescriptor("launchPlayer"));
    }

    public Map<String, Set<String>> propertyDependencies() {
        return Maps.newHashMap();
    }

    /**
     * Returns a fresh read-only property on each call, with the flags set to readable and not
     * writable.
     */
    public SimpleProperty tryToCreateProperty(String propertyName) {
        if (propertyName.equals("expiryMessageType")) {
            // The value can be null: the model returns null when neither expiry timestamp has
            // passed, so bound views must accept null.
            PropertyDescriptor getExpiryMessageType1 = this.createPropertyDescriptor(RougePlayerActivity.AppExpireMessageType.class, propertyName, true, false);
            AbstractGetSet getExpiryMessageType = new AbstractGetSet<RougePlayerActivity.AppExpireMessageType>(getExpiryMessageType1) {
                public RougePlayerActivity.AppExpireMessageType getValue() {
                    return PlayerViewModel$$PM.this.presentationModel.getExpiryMessageType();
                }
            };
            return new SimpleProperty(this, getExpiryMessageType1, getExpiryMessageType);
        } else if (propertyName.equals("topics")) {
            // Declared with the raw List type, so the binding sees a list but not its Topic
            // element type.
            PropertyDescriptor getTopics1 = this.createPropertyDescriptor(List.class, propertyName, true, false);
            AbstractGetSet getTopics = new AbstractGetSet<List>(getTopics1) {
                public List getValue() {
                    return PlayerViewModel$$PM.this.presentationModel.getTopics();
                }
            };
            return new SimpleProperty(this, getTopics1, getTopics);
        } else {
            return null;
        }
    }

    /**
     * Matches by descriptor equality; each Function ignores its parameters and returns null.
     */
    public Function tryToCreateFunction(MethodDescriptor methodDescriptor) {
        if (methodDescriptor.equals(this.createMethodDescriptor("refreshViewModel"))) {
            return new Function() {
                public Object call(Object... parameters) {
                    PlayerViewModel$$PM.this.presentationModel.refreshViewModel();
                    return null;
                }
            };
        } else {
            return methodDescriptor.equals(this.createMethodDescriptor("launchPlayer")) ? new Function() {
                public Object call(Object... parameters) {
                    PlayerViewModel$$PM.this.presentationModel.launchPlayer();
                    return null;
                }
            } : null;
        }
    }

    /**
     * No data set properties are declared, so this always returns null.
     */
    public DataSetProperty tryToCreateDataSetProperty(String propertyName) {
        return null;
    }
}
