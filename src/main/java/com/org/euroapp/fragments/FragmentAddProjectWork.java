/*
 * The parent makes the two-page pager and holds the shared entry state, and it offers changeTab
 * and refreshView for moving between the pages and clearing them. onCreate reads the pending date
 * and registers the child lifecycle callback before onCreateView adds the pages, so the callback
 * is in place when page one's view is first made. onResume sets the MainActivity title, hides its
 * list button and clears the static button listener. With a pending date, it also switches the
 * menu icon to back.
 */
package com.org.euroapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.org.euroapp.R;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.dtos.AddProductForOrderDTO;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Project work entry in two pages: FragmentAddProjectWork_One (date, carpenter, phone, remarks)
 * and FragmentAddProjectWork_Two (dealer, products, submit). The pages keep what they collect in
 * the fields below. With the argument "Pending_order_date" (dd-MM-yyyy) the work is for that date.
 */
public class FragmentAddProjectWork extends BaseFragment {

    /**
     * Kept in sdf1 (yyyy-MM-dd) form. It stays empty until a date is chosen or taken from a
     * pending date.
     */
    public String order_date = "";
    public String mCarpenter = "";
    public String mPhoneNumber = "";
    public String mRemarks = "";
    public String mDealer = "";
    public List<AddProductForOrderDTO> productForOrderDTOs = new ArrayList<>();

    private ViewPager project_work_pager;
    /**
     * Null when no pending date was passed. A non-null value turns on every pending-date branch in
     * this class.
     */
    private String pendingOrderDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            pendingOrderDate = args.getString("Pending_order_date");
        }
        if (pendingOrderDate != null) {
            try {
                // Converts dd-MM-yyyy to yyyy-MM-dd. If parsing fails, order_date stays empty
                // while pendingOrderDate stays set.
                order_date = Utils.sdf1.format(Utils.sdf2.parse(pendingOrderDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Page one shows the pending date, with its date picker disabled, each time its view is made.
            getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                    // Views of page two pass through untouched.
                    if (f instanceof FragmentAddProjectWork_One) {
                        showPendingDate(v);
                    }
                }
            }, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        parentActivity.setViewTitle("Project Work");
        parentActivity.setListButtonVisibilityAndText(View.GONE, "");
        // Clears the static listener, so none is left over from whatever set it before.
        MainActivity.buttonClickListener = null;
        if (pendingOrderDate != null) {
            parentActivity.setMenuIconAsBack("");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_project_work, container, false);
        project_work_pager = (ViewPager) view.findViewById(R.id.project_work_pager);
        // The pages belong to this fragment's child manager, which is the one refreshView and the
        // lifecycle callback look at.
        project_work_pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is page one and any other position is page two; getCount keeps
                // positions to 0 and 1.
                if (position == 0) {
                    return new FragmentAddProjectWork_One();
                } else {
                    return new FragmentAddProjectWork_Two();
                }
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        return view;
    }

    /**
     * Also disables the add-date button, so the pending date cannot be replaced from page one.
     */
    private void showPendingDate(View pageOneView) {
        ((EditText) pageOneView.findViewById(R.id.ed_date)).setText(pendingOrderDate);
        pageOneView.findViewById(R.id.img_add_date).setEnabled(false);
    }

    public void changeTab(int position) {
        // ViewPager clamps positions outside 0 to 1.
        project_work_pager.setCurrentItem(position);
    }

    /**
     * Called after a successful save: empties both pages and goes back to page one. A pending
     * date stays; otherwise the date must be chosen again.
     */
    public void refreshView() {
        // The list is cleared in place, so anything holding this same list sees it empty.
        productForOrderDTOs.clear();
        if (pendingOrderDate == null) {
            order_date = "";
        }
        // Only the pages the child manager holds right now are reset.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof FragmentAddProjectWork_One) {
                ((FragmentAddProjectWork_One) fragment).reset();
                if (pendingOrderDate != null) {
                    // Writes the pending date back after reset, whatever reset did to the date
                    // field.
                    showPendingDate(fragment.getView());
                }
            } else if (fragment instanceof FragmentAddProjectWork_Two) {
                ((FragmentAddProjectWork_Two) fragment).reset();
            }
        }
        // Returns to page one for the next entry.
        changeTab(0);
    }
}
