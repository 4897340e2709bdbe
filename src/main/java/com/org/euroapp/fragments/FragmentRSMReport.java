/*
 * Shows a menu of four text buttons under the heading RSM, each of which swaps the current screen
 * in parentActivity for another fragment. init runs from onCreateView and wires every button to
 * onClick. onResume sets the title to "Users", hides the list button and clears the static
 * MainActivity.buttonClickListener.
 */
package com.org.euroapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.org.euroapp.R;
import com.org.euroapp.activities.MainActivity;

public class FragmentRSMReport extends BaseFragment implements View.OnClickListener {

    private TextView tv_name;
    private TextView btn_order;
    private TextView btn_prohect_work;
    private  TextView btn_worksheet;
    private TextView btn_user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        parentActivity.setViewTitle("Users");
        parentActivity.setListButtonVisibilityAndText(View.INVISIBLE, "");
        MainActivity.buttonClickListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rsm_report, container, false);
        init(view);
        return view;
    }

    /**
     * Looks up the heading and the four buttons; all four route to onClick, which tells them apart
     * by view id.
     */
    private void init(View view) {
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_name.setText("RSM");
        btn_order = (TextView) view.findViewById(R.id.txt_orders);
        btn_prohect_work = (TextView) view.findViewById(R.id.txt_project_word);
        btn_worksheet = (TextView) view.findViewById(R.id.txt_worksheet);
        btn_user = (TextView) view.findViewById(R.id.txt_user);
        btn_order.setOnClickListener(this);
        btn_prohect_work.setOnClickListener(this);
        btn_worksheet.setOnClickListener(this);
        btn_user.setOnClickListener(this);
    }

    /**
     * Only the orders and users screens get arguments: orders an empty Bundle, users type "asm".
     * The second replaceFragment argument is "Report", null, null and "RSM" in case order.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_orders:
                Bundle bundle = new Bundle();
                FragmentUserOrder fragment = new FragmentUserOrder();
                fragment.setArguments(bundle);
                parentActivity.replaceFragment(fragment, "Report");
                break;

            case R.id.txt_project_word:
                parentActivity.replaceFragment(new FragmentProjectWorkList(), null);
                break;

            case R.id.txt_worksheet:
                parentActivity.replaceFragment(new FragmentWorksheetList(),null );
                break;
            case R.id.txt_user:
                Bundle bundle_user = new Bundle();
                bundle_user.putString("type", "asm");
                FragmentUserList fragment_user_list = new FragmentUserList();
                fragment_user_list.setArguments(bundle_user);
                parentActivity.replaceFragment(fragment_user_list, "RSM");
                break;
        }
    }
}
