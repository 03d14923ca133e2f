/*
 * Works with two host activity classes whose names differ only in spelling. It checks the host's
 * type at each event, so with any other host, typing and the next button do nothing. The fragment
 * keeps no text of its own, so values typed in earlier steps live only in the host's fields for as
 * long as the host lives.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torbero.superpower.CreateGroupActiviry;
import com.torbero.superpower.CreateGrouupActiviry;
import com.torbero.superpower.R;

/**
 * One step of creating a group. Shows the layout given as argument "layout_id"; what is typed is
 * written into the host's public fields, and the next button calls the host's onNext(layoutId).
 */
public class CreateGroupFragment extends Fragment {
    /**
     * Saved in onCreateView so the next button can tell the host which step's layout it came from.
     */
    private int layoutId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must exist and carry "layout_id". Without arguments this line throws, and
        // a missing key gives 0, which is not a layout inflate can load.
        layoutId = getArguments().getInt("layout_id");
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A step's layout may hold only some of these four edits; watch skips any id not found in
        // the inflated view.
        watch(view, R.id.et_group_name);
        watch(view, R.id.et_group_intro);
        watch(view, R.id.et_province);
        watch(view, R.id.et_city);
        view.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is looked up at click time, not cached. After detaching, getActivity()
                // is null, neither instanceof test matches, and the click does nothing.
                Activity host = getActivity();
                if (host instanceof CreateGroupActiviry) {
                    ((CreateGroupActiviry) host).onNext(layoutId);
                } else if (host instanceof CreateGrouupActiviry) {
                    ((CreateGrouupActiviry) host).onNext(layoutId);
                }
            }
        });
    }

    private void watch(View view, final int id) {
        EditText edit = (EditText) view.findViewById(id);
        if (edit == null) {
            return;
        }
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so "  Art club " is stored as "Art club" and a blank field
                // stores an empty string.
                String value = s.toString().trim();
                Activity host = getActivity();
                if (host instanceof CreateGroupActiviry) {
                    CreateGroupActiviry a = (CreateGroupActiviry) host;
                    // Any id other than name, intro or province is taken to be the city. Only four
                    // ids are ever watched, so that id is et_city.
                    if (id == R.id.et_group_name) a.name = value;
                    else if (id == R.id.et_group_intro) a.intro = value;
                    else if (id == R.id.et_province) a.province = value;
                    else a.city = value;
                } else if (host instanceof CreateGrouupActiviry) {
                    // This host only has name and intro fields, so text typed into province or
                    // city is not stored on it.
                    CreateGrouupActiviry a = (CreateGrouupActiviry) host;
                    if (id == R.id.et_group_name) a.groupName = value;
                    else if (id == R.id.et_group_intro) a.groupIntro = value;
                }
            }
        });
    }
}
