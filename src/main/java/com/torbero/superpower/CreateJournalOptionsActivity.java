/*
 * Shows five ways to create a journal entry. The index of the tapped view in OPTIONS is returned
 * as the position extra; cancel, or any other click, finishes without setting a result.
 */
package com.torbero.superpower;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torbero.sp.base.BaseActivity;

/**
 * 新建日常的方式: 0 海报, 1 文字, 2 图片, 3 相机, 4 链接。选中的序号作为结果 "position" 交回。
 */
public class CreateJournalOptionsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The array order is the number handed back, so reordering it changes what each returned
	 * position means.
	 */
	private static final int[] OPTIONS = {R.id.tv_poster, R.id.tv_text, R.id.tv_picture, R.id.tv_camera, R.id.tv_link};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_journal_options);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		for (int id : OPTIONS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		for (int i = 0; i < OPTIONS.length; i++) {
			if (OPTIONS[i] == view.getId()) {
				onOption(i);
				return;
			}
		}
		finish();
	}

	/**
	 * Protected, so a subclass can act on the chosen index instead of returning it.
	 */
	protected void onOption(int position) {
		setResult(RESULT_OK, new Intent().putExtra("position", position));
		finish();
	}
}
