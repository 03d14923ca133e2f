/*
 * Displays the fixed help home layout; it holds no state and handles no input.
 */
package com.torbero.sp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbero.superpower.R;

public class HelpMagezineFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_home, container, false);
    }
}
