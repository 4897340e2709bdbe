/*
 * Inflates a fixed layout for an order and collection summary, with no data loading and no views
 * wired.
 */
package com.org.euroapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.org.euroapp.R;

public class FragmentOrderCollectionSummary extends BaseFragment
{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_order_collection_summary, container, false);
        return view;
    }
}
