package com.org.euroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.org.euroapp.activities.MainActivity;

import org.junit.Test;

public class AccountTest extends AppTest {

    @Test
    public void logInOpensMainWithTheUsersMenu() {
        MainActivity main = logIn("asm1", "asm123");
        String user = ((TextView) main.findViewById(R.id.tv_user)).getText().toString();
        assertTrue(user, user.contains("ASM/SR. SE"));
        ListView menu = main.findViewById(R.id.lv_options);
        assertEquals(10, menu.getAdapter().getCount());
        assertEquals("Users / Employees", menu.getAdapter().getItem(1));
    }
}
