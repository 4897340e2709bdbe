/*
 * Shows a form for adding a project work collection, where the position chosen in the
 * collection-type spinner decides which option sections are shown. Position 0 hides both sections,
 * position 1 shows both, and position 2 shows only the type section. Any other position leaves the
 * visibility as it was.
 */
package com.org.euroapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.org.euroapp.R;

public class FragmentProjectWorkAddCollection extends BaseFragment
{

    private LinearLayout ll_type_option, ll_cheque_option;
    private Spinner spn_collection_type;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_add_project_work_collection, container, false);
        spn_collection_type = (Spinner) view.findViewById(R.id.spn_collection_type);
        ll_type_option = (LinearLayout) view.findViewById(R.id.ll_type_option);
        ll_cheque_option = (LinearLayout) view.findViewById(R.id.ll_cheque_option);
        // A Spinner also reports its first selection after layout, so the sections match the
        // starting position without a separate setup step.
        spn_collection_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                switch (position)
                {
                    case 0:
                        ll_type_option.setVisibility(View.GONE);
                        ll_cheque_option.setVisibility(View.GONE);
                        break;

                    case 1:
                        ll_type_option.setVisibility(View.VISIBLE);
                        ll_cheque_option.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        ll_type_option.setVisibility(View.VISIBLE);
                        ll_cheque_option.setVisibility(View.GONE);
                        break;
                }
            }

            // When nothing is selected, the sections keep their current visibility.
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        return view;
    }


}
