/*
 * A support-library Fragment base class whose onCreate only defers to the superclass and adds
 * nothing of its own.
 */
package com.zalralor.aoe.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
