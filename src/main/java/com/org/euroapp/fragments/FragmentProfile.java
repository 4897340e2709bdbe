/*
 * Shows the signed-in user's profile from the shared Utils.userInfoDTO and opens the
 * change-password screen when its link is tapped. init binds the views and fills them, deriving
 * the role label from user_type and user_subtype. onResume sets the host activity's title, hides
 * its list button and clears MainActivity.buttonClickListener.
 */
package com.org.euroapp.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.org.euroapp.R;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.activities.MainActivity;

public class FragmentProfile extends BaseFragment
{
    private TextView tv_fname, tv_lname, tv_role, tv_mobile, tv_email, tv_address, tv_change_password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        init(view);
        return view;
    }

    private void init(View view)
    {
        tv_fname = (TextView) view.findViewById(R.id.tv_first_name);
        tv_lname = (TextView) view.findViewById(R.id.tv_last_name);
        tv_role = (TextView) view.findViewById(R.id.tv_role);
        tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
        tv_email = (TextView) view.findViewById(R.id.tv_email);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_change_password = (TextView) view.findViewById(R.id.tv_change_password);

        // Utils.userInfoDTO must be filled before this screen is shown, and user_type must be
        // non-null, since methods are called on it.
        tv_fname.setText(Utils.userInfoDTO.first_name);
        tv_lname.setText(Utils.userInfoDTO.last_name);
        tv_role.setText(Utils.userInfoDTO.user_type.toUpperCase());
        Log.e("EURO_APP", "Utils.userInfoDTO.user_type: " + Utils.userInfoDTO.user_type);
        Log.e("EURO_APP", "Utils.userInfoDTO.user_subtype: " + Utils.userInfoDTO.user_subtype);
        // user_type is compared ignoring case and user_subtype exactly: type "Se" with subtype "1"
        // shows "SE/BDE(BDE)", subtype "0" shows "SE/BDE(SE)", and any type other than "se" or
        // "asm" keeps its upper-cased value.
        if (Utils.userInfoDTO.user_type.equalsIgnoreCase("se"))
        {
            tv_role.setText("SE/BDE");
            if (Utils.userInfoDTO.user_subtype.equals("0"))
                tv_role.append("(SE)");
            else
                tv_role.append("(BDE)");
        }
        else if (Utils.userInfoDTO.user_type.equalsIgnoreCase("ASM"))
            tv_role.setText("ASM/SR. SE");

            tv_mobile.setText(Utils.userInfoDTO.mobile);
        tv_email.setText(Utils.userInfoDTO.user_mail);
        tv_address.setText(Utils.userInfoDTO.address);

        tv_change_password.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The change-password screen replaces this one through the host activity, with
                // null passed as the second argument.
                parentActivity.replaceFragment(new FragmentChangePassword(), null);
            }
        });
    }

    @Override
        public void onResume()
    {
        super.onResume();
        parentActivity.setViewTitle("Profile");
        parentActivity.setListButtonVisibilityAndText(View.INVISIBLE, "");
        // This screen installs no list-button handler, so the static listener is cleared.
        MainActivity.buttonClickListener = null;
    }
}
