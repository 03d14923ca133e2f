/*
 * Shows a help tips screen; tapping the tip view records in the "preference_is_first" preferences
 * that the tip has been seen and finishes the host activity. The content view is created once and
 * reused when the fragment's view is recreated.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbero.superpower.R;

public class HelpMagazineContentFragment extends Fragment {
    private View tipsView;
    private View contentView;
    private SharedPreferences preferences;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        preferences = activity.getSharedPreferences("preference_is_first", Context.MODE_PRIVATE);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_help_groupinfo, container, false);
            initViews(contentView);
        } else if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    private void initViews(View view) {
        tipsView = view.findViewById(R.id.content_help_tips);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is stored before the activity finishes.
                preferences.edit().putBoolean("is_first_tip_last_add", false).commit();
                activity.finish();
            }
        });
    }
}
