package com.org.euroapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list the caller owns: each row inflates layoutRes, its holder is made
 * from holderClass's (View) constructor, and the subclass fills it in setViewHolderData. The list is
 * kept by reference, so a caller that changes it only needs notifyDataSetChanged().
 */
public abstract class GenericAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final int layoutRes;
    private final Class<VH> holderClass;
    private final List<T> items;

    public GenericAdapter(int layoutRes, Class<VH> holderClass, List<T> items) {
        this.layoutRes = layoutRes;
        this.holderClass = holderClass;
        this.items = items;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        try {
            return holderClass.getConstructor(View.class).newInstance(view);
        } catch (Exception e) {
            throw new RuntimeException("Cannot create " + holderClass.getName(), e);
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        setViewHolderData(holder, items.get(position), position);
        if (position == items.size() - 1) {
            loadMore();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public abstract void setViewHolderData(VH holder, T item, int position);

    /**
     * Called when the last item is bound.
     */
    public abstract void loadMore();
}
