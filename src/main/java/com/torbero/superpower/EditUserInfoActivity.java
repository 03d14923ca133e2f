package com.torbero.superpower;

/**
 * 旧版个人主页(UserPageActivity)的资料编辑, 与 PersonEditActivity 相同。
 */
public class EditUserInfoActivity extends PersonEditActivity {
}
