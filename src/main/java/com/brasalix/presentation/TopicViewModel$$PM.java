/*
 * Adapts a TopicViewModel for RoboBinding. It exposes three read-only properties (body,
 * isHeaderVisible and subject) and three events. One event, updateModel, takes a Topic argument,
 * so its descriptor includes that parameter type and its Function unpacks the first call
 * parameter. Each accessor reads the model's current topic when used, and unknown names or
 * descriptors yield null.
 */
package com.brasalix.presentation;

import com.brasalix.staticContent.Topic;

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

public class TopicViewModel$$PM extends AbstractPresentationModelObject {
    /**
     * The model that every accessor and function forwards to.
     */
    final TopicViewModel presentationModel;

    public TopicViewModel$$PM(TopicViewModel presentationModel1) {
        super(presentationModel1);
        this.presentationModel = presentationModel1;
    }

    public Set<String> propertyNames() {
        // Must match the three string branches in tryToCreateProperty.
        return Sets.newHashSet("body", "isHeaderVisible", "subject");
    }

    public Set<String> dataSetPropertyNames() {
        return Sets.newHashSet();
    }

    public Set<MethodDescriptor> eventMethods() {
        // updateModel is registered with its Topic parameter type, so only a descriptor that names
        // Topic matches it; refreshViewModel and cta take no arguments.
        return Sets.newHashSet(this.createMethodDescriptor("updateModel", Topic.class), this.createMethodDescriptor("refreshViewModel"), this.createMethodDescriptor("cta"));
    }

    public Map<String, Set<String>> propertyDependencies() {
        return Maps.newHashMap();
    }

    /**
     * Returns a new read-only property for a known name, and null for any other.
     */
    public SimpleProperty tryToCreateProperty(String propertyName) {
        if (propertyName.equals("isHeaderVisible")) {
            // Reads the model's check that the current topic's subject is neither null nor empty.
            PropertyDescriptor getIsHeaderVisible1 = this.createPropertyDescriptor(Boolean.class, propertyName, true, false);
            AbstractGetSet getIsHeaderVisible = new AbstractGetSet<Boolean>(getIsHeaderVisible1) {
                public Boolean getValue() {
                    return TopicViewModel$$PM.this.presentationModel.getIsHeaderVisible();
                }
            };
            return new SimpleProperty(this, getIsHeaderVisible1, getIsHeaderVisible);
        } else if (propertyName.equals("subject")) {
            // Reads the subject of the topic most recently given to updateModel.
            PropertyDescriptor getSubject1 = this.createPropertyDescriptor(String.class, propertyName, true, false);
            AbstractGetSet getSubject = new AbstractGetSet<String>(getSubject1) {
                public String getValue() {
                    return TopicViewModel$$PM.this.presentationModel.getSubject();
                }
            };
            return new SimpleProperty(this, getSubject1, getSubject);
        } else if (propertyName.equals("body")) {
            // Reads the body of the topic most recently given to updateModel.
            PropertyDescriptor getBody1 = this.createPropertyDescriptor(String.class, propertyName, true, false);
            AbstractGetSet getBody = new AbstractGetSet<String>(getBody1) {
                public String getValue() {
                    return TopicViewModel$$PM.this.presentationModel.getBody();
                }
            };
            return new SimpleProperty(this, getBody1, getBody);
        } else {
            return null;
        }
    }

    public Function tryToCreateFunction(MethodDescriptor methodDescriptor) {
        // The descriptor is rebuilt with Topic.class so that it equals the one listed in
        // eventMethods.
        if (methodDescriptor.equals(this.createMethodDescriptor("updateModel", Topic.class))) {
            return new Function() {
                public Object call(Object... parameters) {
                    // The first parameter must be a Topic because it is cast; any extra parameters
                    // are ignored.
                    TopicViewModel$$PM.this.presentationModel.updateModel((Topic) parameters[0]);
                    return null;
                }
            };
        } else if (methodDescriptor.equals(this.createMethodDescriptor("refreshViewModel"))) {
            return new Function() {
                public Object call(Object... parameters) {
                    TopicViewModel$$PM.this.presentationModel.refreshViewModel();
                    return null;
                }
            };
        } else {
            // Any descriptor other than cta yields null here.
            return methodDescriptor.equals(this.createMethodDescriptor("cta")) ? new Function() {
                public Object call(Object... parameters) {
                    TopicViewModel$$PM.this.presentationModel.cta();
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
