package com.org.euroapp.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.org.euroapp.activities.MainActivity;

/**
 * Base of every screen fragment: parentActivity is the hosting MainActivity, set in onAttach,
 * so it is ready before the subclass's onCreate runs.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    public MainActivity parentActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        parentActivity = (MainActivity) context;
    }

    @Override
    public void onClick(View v) {
    }
}
