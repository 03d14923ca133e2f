package com.torbero.sp.base;

/**
 * Host of the search fragments (SearchActivity and SearchActivity2): they fill its search box with
 * a chosen word and save a searched word to its history.
 */
public abstract class BaseSearchActivity extends BaseActivity {
	public abstract void setSearchWord(String word);

	public abstract void savaWord(String word);
}
