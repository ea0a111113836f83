/*
 * Contract for view models that are handed a new model object to display.
 */
package com.brasalix.presentation;

public interface UpdatableViewModel<TModel> {

    void updateModel(TModel model);
}
