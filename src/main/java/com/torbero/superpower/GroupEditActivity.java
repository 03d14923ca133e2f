/*
 * Lists the current user's club profile as ten text rows and opens HonourOrQqGroupListActivity for
 * the QQ-group and glory rows. The club comes from SuperPowerApplication.currentUser, and the
 * screen closes at once if there is none. showGroup rebuilds every row from that object.
 * onActivityResult stores an edited GroupInfo back on the current user before redrawing, so later
 * reads of the user also see the change.
 */
package com.torbero.superpower;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.GroupInfo;

import java.util.List;

/**
 * 当前用户所在社团的资料。社团官群、社团荣耀两行进入 HonourOrQqGroupListActivity 编辑。
 * Extras: "is_from_task" 从任务进入时，列表滚动到 "postion" 那一行（行的顺序即任务所用的位置）。
 */
public class GroupEditActivity extends BaseActivity {
    /**
     * Indices into the rows array built in showGroup; adding or reordering rows there means these
     * must move too.
     */
    private static final int ROW_QQ_GROUP = 8;
    private static final int ROW_GLORY = 9;
    private static final int REQUEST_EDIT = 1;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit);
        // The return stops the rest of setup, which depends on the club existing.
        if (SuperPowerApplication.currentUser == null || SuperPowerApplication.currentUser.getGroup() == null) {
            finish();
            return;
        }
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows other than these two do nothing on tap.
                if (position == ROW_QQ_GROUP || position == ROW_GLORY) {
                    Intent intent = new Intent(activity, HonourOrQqGroupListActivity.class);
                    intent.putExtra(HonourOrQqGroupListActivity.EXTRA_FLAG, position == ROW_QQ_GROUP
                            ? HonourOrQqGroupListActivity.FLAG_QQ_GROUP : HonourOrQqGroupListActivity.FLAG_GLORY);
                    intent.putExtra(HonourOrQqGroupListActivity.EXTRA_GROUP_INFO, SuperPowerApplication.currentUser.getGroup());
                    startActivityForResult(intent, REQUEST_EDIT);
                }
            }
        });
        showGroup();
        if (getIntent().getBooleanExtra("is_from_task", false)) {
            // The extra key is spelled postion and defaults to 0, the first row.
            listView.setSelection(getIntent().getIntExtra("postion", 0));
        }
    }

    private void showGroup() {
        GroupInfo group = SuperPowerApplication.currentUser.getGroup();
        String[] rows = {
                "社团头像",
                "社团名称  " + group.getName(),
                "一句话介绍  " + group.getShort_intro(),
                "社团介绍  " + group.getIntro(),
                "所在地区  " + group.getProvince() + " " + group.getCity(),
                "创建时间  " + group.getCreate_time(),
                "社长  " + group.getOwner_name(),
                "微博  " + group.getWeibo(),
                "社团官群  " + join(group.getQq_group()),
                "社团荣耀  " + join(group.getGlory())};
        // Strips the text "null" that string concatenation produces for missing fields; for
        // example, a province with a null city shows only the province and a trailing space.
        for (int i = 0; i < rows.length; i++) {
            rows[i] = rows[i].replace("null", "");
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private static String join(List<String> items) {
        // A null list shows as empty, and entries are joined with a full-width comma.
        return items == null ? "" : TextUtils.join("，", items);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result carrying a GroupInfo updates the user and the rows.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK && data != null) {
            GroupInfo group = (GroupInfo) data.getSerializableExtra(HonourOrQqGroupListActivity.EXTRA_GROUP_INFO);
            if (group != null) {
                SuperPowerApplication.currentUser.setGroup(group);
                showGroup();
            }
        }
    }
}
