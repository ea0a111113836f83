/*
 * Immutable bundle of RecyclerView settings: whether it has a fixed size, its layout manager, its
 * adapter, and whether to keep the default item animator.
 */
package com.brasalix;

import android.support.v7.widget.RecyclerView;

public class RecyclerViewParameters {
	public final boolean hasFixedSize;
	public final RecyclerView.LayoutManager layoutManager;
	public final RecyclerView.Adapter adapter;
	public final boolean useDefaultAnimator;

	/**
	 * Shorter form that sets useDefaultAnimator to true.
	 */
	public RecyclerViewParameters(boolean hasFixedSize, RecyclerView.LayoutManager layoutManager, RecyclerView.Adapter adapter) {
		this(hasFixedSize, layoutManager, adapter, true);
	}

	public RecyclerViewParameters(boolean hasFixedSize, RecyclerView.LayoutManager layoutManager, RecyclerView.Adapter adapter, boolean useDefaultAnimator) {
		this.hasFixedSize = hasFixedSize;
		this.layoutManager = layoutManager;
		this.adapter = adapter;
		this.useDefaultAnimator = useDefaultAnimator;
	}
}
