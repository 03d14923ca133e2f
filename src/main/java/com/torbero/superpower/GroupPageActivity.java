package com.torbero.superpower;

/**
 * 旧版页面打开的社团主页，与 NewGroupPageActivity 相同。
 */
public class GroupPageActivity extends NewGroupPageActivity {
}
