/*
 * Applies a bundle of RecyclerView settings held in a bound Optional, all in one update.
 */
package com.brasalix.binding;

import android.support.v7.widget.RecyclerView;

import com.brasalix.RecyclerViewParameters;

import java8.util.Optional;

import org.robobinding.viewattribute.property.OneWayPropertyViewAttribute;

public class RecyclerViewParametersAttribute implements OneWayPropertyViewAttribute<RecyclerView, Optional<RecyclerViewParameters>> {

    @Override
    public void updateView(RecyclerView view, Optional<RecyclerViewParameters> newValue) {
        // A null or empty Optional leaves the view as it is.
        if (newValue == null || !newValue.isPresent())
        {
            return;
        }
        view.setHasFixedSize(newValue.get().hasFixedSize);
        view.setLayoutManager(newValue.get().layoutManager);
        view.setAdapter(newValue.get().adapter);
        // When useDefaultAnimator is true, the current animator is left untouched rather than
        // restored.
        if (!newValue.get().useDefaultAnimator) {
            view.setItemAnimator(null);
        }
    }
}
