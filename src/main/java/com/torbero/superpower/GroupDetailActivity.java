/*
 * Inflates the group detail layout and, when NetworkUtils finds no data connection, shows the
 * no_network string as a long toast; creation does nothing else.
 */
package com.torbero.superpower;

import android.os.Bundle;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;

import unnamed.ToastUtils;
import unnamed.NetworkUtils;

public class GroupDetailActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		if(!NetworkUtils.dataConnected(this)){
			ToastUtils.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
		}
		
		
	}

}
