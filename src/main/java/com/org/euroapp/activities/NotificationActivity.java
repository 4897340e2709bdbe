/*
 * Redirects straight to MainActivity, passing yesterday's date formatted by Utils.sdf1 as the
 * "order_date" extra, then finishes so no screen of its own remains.
 */
package com.org.euroapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.org.euroapp.Utility.Utils;

import java.util.Calendar;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Calendar date = Calendar.getInstance();
        // Calendar.add rolls the month and year back as needed when today is the first of a month.
        date.add(Calendar.DATE, -1);
        String orderDate = Utils.sdf1.format(date.getTime());
        Intent i = new Intent(NotificationActivity.this, MainActivity.class);
        i.putExtra("order_date", orderDate);
        startActivity(i);
        finish();
    }
}
