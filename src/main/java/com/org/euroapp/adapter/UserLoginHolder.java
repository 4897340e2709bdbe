/*
 * Keeps an account row's name, mobile, email and state texts and its login button. They are looked
 * up once when the row is made, so binding does not search the view tree again.
 */
package com.org.euroapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.org.euroapp.R;

/**
 * One account row of the Users Login list (layout users_listview_row_item).
 */
public class UserLoginHolder extends RecyclerView.ViewHolder {

    public Button btn_login;
    public TextView tv_name, tv_mobile, tv_email, tv_state;

    /**
     * A public constructor taking only the row View, the form GenericAdapter finds by reflection.
     */
    public UserLoginHolder(View itemView) {
        super(itemView);
        btn_login = (Button) itemView.findViewById(R.id.btn_login);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        tv_mobile = (TextView) itemView.findViewById(R.id.tv_mobile);
        tv_email = (TextView) itemView.findViewById(R.id.tv_email);
        tv_state = (TextView) itemView.findViewById(R.id.tv_state);
    }
}
