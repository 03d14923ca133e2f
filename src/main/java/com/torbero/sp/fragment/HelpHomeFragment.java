/*
 * Inflates a fixed layout and sets one click listener on its root view. A tap reaches that
 * listener unless a child view takes the click first.
 */
package com.torbero.sp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbero.superpower.R;

/**
 * Help overlay for the home page. A tap anywhere closes the host activity.
 */
public class HelpHomeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This finishes the whole host activity, not just the fragment. getActivity() is
                // null once the fragment is detached.
                getActivity().finish();
            }
        });
    }
}
