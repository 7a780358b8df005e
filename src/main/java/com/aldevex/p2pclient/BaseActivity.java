package com.aldevex.p2pclient;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens; m_context is the activity itself, set before a subclass's onCreate
 * body runs.
 */
public class BaseActivity extends FragmentActivity {

    protected Context m_context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        m_context = this;
        super.onCreate(savedInstanceState);
    }
}
