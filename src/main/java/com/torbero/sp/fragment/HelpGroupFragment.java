/*
 * Shows a two-step help overlay: the first tap anywhere on the view hides v1 and shows v3, and the
 * next tap hides v3 and finishes the host activity.
 */
package com.torbero.sp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbero.superpower.R;

public class HelpGroupFragment extends Fragment {
    /**
     * Counts taps: it is 0 before the first tap and 1 afterwards, which picks the step in the
     * click handler.
     */
    private int step;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_group, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View v1=view.findViewById(R.id.v1);
        view.findViewById(R.id.v2);
        final View v3=view.findViewById(R.id.v3);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(step==0){
                    v1.setVisibility(View.INVISIBLE);
                    v3.setVisibility(View.VISIBLE);
                    step++;
                }else{
                    v3.setVisibility(View.INVISIBLE);
                    // Any tap after the first ends the guide by finishing the whole activity, not
                    // only this fragment.
                    getActivity().finish();
                }
            }
        });
    }
}
