/*
 * Turns a list of model objects into RecyclerView rows, each bound through its own view model.
 * When a row view is needed, ItemFactory supplies a new view model, the activity inflates
 * resLayout bound to it, and the ViewHolder keeps that view model. Binding then hands the model at
 * the given list position to that view model through updateModel. The list reference is kept as
 * given and is read on every count and bind.
 */
package com.brasalix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brasalix.activity.BaseActivity;
import com.brasalix.presentation.BaseViewModel;
import com.brasalix.presentation.UpdatableViewModel;

import java.util.List;

public class GenericListAdapter<TItemViewModel extends UpdatableViewModel<TModel>, TModel> extends RecyclerView.Adapter<GenericListAdapter.ViewHolder <TModel>>
{
    private BaseActivity activity;
    private List<TModel> list;
    private ItemFactory<TItemViewModel> itemFactory;
    private int resLayout;

    public GenericListAdapter(BaseActivity activity, List<TModel> list, ItemFactory<TItemViewModel> itemFactory, int resLayout)
    {
        this.activity = activity;
        this.list = list;
        this.itemFactory = itemFactory;
        this.resLayout = resLayout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // Each holder gets its own view model. The activity call needs a BaseViewModel, so a
        // factory that returns anything else makes this throw IllegalStateException.
        UpdatableViewModel newItemViewModel = itemFactory.createNewInstance();
        if(!(newItemViewModel instanceof BaseViewModel)){
            throw new IllegalStateException();
        }
        View root = activity.inflateAndBindForAdapter(resLayout, (BaseViewModel)newItemViewModel, viewGroup);
        return new ViewHolder(root, newItemViewModel);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i)
    {
        // Rebinding only pushes the list item into the holder's existing view model; no view is
        // inflated again.
        viewHolder.updateModel(list.get(i));
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    public static class ViewHolder<TModel> extends RecyclerView.ViewHolder
    {
        private UpdatableViewModel<TModel> viewModel;


        public ViewHolder(View itemView, UpdatableViewModel<TModel> vm)
        {
            super(itemView);
            this.viewModel = vm;
        }

        public void updateModel(TModel model)
        {
            viewModel.updateModel(model);
        }
    }

}
