/*
 * Runs a search screen with three result pages (groups, users, magazines) in a ViewPager and an
 * autocomplete search box that suggests from saved history. onCreate builds the views, wires the
 * listeners, then loads the history from preferences and requests recommended words. A reply with
 * flag 1 is cached under "recommend_words", and each page is told to reload from that cache. A
 * search starts from the IME search key, the search button or a tab change, and hands the trimmed
 * text to whichever page is showing. History lives in an in-memory list; onDestroy writes it back
 * in List.toString form and drops the recommendation cache.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.torbero.sp.base.BaseSearchActivity;
import com.torbero.sp.fragment.BaseSearchFragment2;
import com.torbero.sp.fragment.SearchGroupFragment;
import com.torbero.sp.fragment.SearchMagazineFragment;
import com.torbero.sp.fragment.SearchUserFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpClient;
import unnamed.KeyWordAdapter;
import unnamed.LoadingDialog;
import unnamed.PrefsUtils;
import unnamed.RecommendWordsView;
import unnamed.ScreenUtils;
import unnamed.TextResponseHandler;
import unnamed.ApiUrls;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.UrlUtils;

/**
 * 搜索小组、用户和杂志
 */
public class SearchActivity2 extends BaseSearchActivity {
	protected static final String TAG = "SearchActivity";
	private Activity activity;
	private ViewPager viewPager;
	private SearchPagerAdapter pagerAdapter;

	/**
	 * Index of the page whose underline is shown; it starts at 0, so selecting page 0 before any
	 * change does nothing.
	 */
	private int currentPosition;
	/**
	 * Last trimmed text passed to a page by doSearch.
	 */
	private String keyword;

	private LoadingDialog loadingDialog;

	private AutoCompleteTextView searchInput;
	private View cancelView;

	private static final String SEARCH_HISTORY_KEY = "search_history_words";
	/**
	 * Most recent word first; initData replaces this list with the one parsed from preferences.
	 */
	private ArrayList<String> historyWords = new ArrayList<String>();

	private KeyWordAdapter suggestionAdapter;

	private View groupLine;
	private View userLine;
	private View magazineLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		activity = this;
		initViews();
		initListeners();
		initData();
	}

	private void initViews() {
		loadingDialog = new LoadingDialog(activity);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// With three pages and a limit of 2, ViewPager keeps every page instantiated whichever one
		// is showing.
		viewPager.setOffscreenPageLimit(2);

		searchInput = (AutoCompleteTextView) findViewById(R.id.actv_search);
		suggestionAdapter = new KeyWordAdapter();
		searchInput.setAdapter(suggestionAdapter);
		View v_line = findViewById(R.id.v_line);
		int screenHeight = ScreenUtils.getScreenHeight(activity);
		// The drop-down is a third of the screen, e.g. a 1920px-high screen gives a 640px list
		// anchored under v_line.
		int dropHeight = screenHeight / 3;
		searchInput.setDropDownHeight(dropHeight);
		searchInput.setDropDownAnchor(R.id.v_line);
		searchInput.setDropDownVerticalOffset(0);
		searchInput.setDropDownBackgroundResource(R.drawable.public_projection_bg_width);
		// Suggestions are filtered from the first typed character.
		searchInput.setThreshold(1);
		cancelView = findViewById(R.id.v_cancel);

		groupLine = findViewById(R.id.v_group_line);
		userLine = findViewById(R.id.v_user_line);
		magazineLine = findViewById(R.id.v_magazine_line);
	}

	private void initListeners() {
		findViewById(R.id.tv_group).setOnClickListener(clickListener);
		findViewById(R.id.tv_user).setOnClickListener(clickListener);
		findViewById(R.id.tv_magazine).setOnClickListener(clickListener);
		cancelView.setOnClickListener(clickListener);
		findViewById(R.id.tv_search).setOnClickListener(clickListener);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectPage(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The cancel view is hidden and unclickable while the box is empty, so it cannot
				// clear text that is not there.
				if (TextUtils.isEmpty(s)) {
					cancelView.setVisibility(View.INVISIBLE);
					cancelView.setClickable(false);
				} else {
					cancelView.setVisibility(View.VISIBLE);
					cancelView.setClickable(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
				// Returning false after searching leaves the editor's default handling of the
				// action in place.
				if (keyCode == EditorInfo.IME_ACTION_SEARCH) {
					doSearch();
				}
				return false;
			}
		});
		searchInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch opens the history list only when the adapter has entries. It also
				// restores the focusability that setSearchWord turns off.
				if (!suggestionAdapter.isEmpty()) {
					searchInput.showDropDown();
				}
				searchInput.setFocusable(true);
				searchInput.setFocusableInTouchMode(true);
				return false;
			}
		});
	}

	/**
	 * 设置搜索的关键字
	 * 
	 * @param key
	 */
	public void setSearchWord(String key) {
		if (!TextUtils.isEmpty(key)) {
			// Focus is switched off before the text is set; the touch listener re-enables it on
			// the next tap.
			searchInput.setFocusable(false);
			searchInput.setText(key);
			searchInput.setSelection(key.length());
		}
	}

	/**
	 * 将关键字保存到历史记录中
	 * 
	 * @param key
	 */
	public void savaWord(String key) {
		// An existing word moves to the front rather than appearing twice, e.g. [a, b, c] saving b
		// gives [b, a, c].
		if (historyWords.contains(key)) {
			historyWords.remove(key);
		}
		historyWords.add(0, key);
		suggestionAdapter.setOriginalData(historyWords);
	}

	private void initData() {
		// The list read from preferences replaces the field, and the adapter is given that same
		// list.
		historyWords = getHistoryKeyWords();
		suggestionAdapter.setData(historyWords);
		loadRecommendWords();
	}

	public ArrayList<String> getHistoryKeyWords() {
		ArrayList<String> historyList = new ArrayList<String>();
		// The stored form is List.toString, e.g. "[cat, dog]". Stripping brackets and spaces gives
		// "cat,dog", which splits into two words. Any space inside a word is removed and a comma
		// inside a word splits it.
		String word_str = PrefsUtils.getString(activity, SEARCH_HISTORY_KEY);
		if (!TextUtils.isEmpty(word_str)) {
			word_str = word_str.replace("[", "");
			word_str = word_str.replace("]", "");
			word_str = word_str.replace(" ", "");

			if (!TextUtils.isEmpty(word_str)) {
				String[] words = word_str.split(",");
				for (int i = 0; i < words.length; i++) {
					historyList.add(words[i]);
				}
			}
		}
		return historyList;
	}

	public void saveHistoryKeyWords(String key, List<String> wordList) {
		// Writes the list in the bracketed toString form that getHistoryKeyWords parses back.
		PrefsUtils.saveString(activity, SEARCH_HISTORY_KEY, wordList.toString());
	}

	/**
	 * 加载推荐关键字
	 */
	private void loadRecommendWords() {
		// With no data connection nothing is requested and no dialog is shown.
		if (NetworkUtils.dataConnected(activity)) {
			loadingDialog.show();
			AsyncHttpClient http = new AsyncHttpClient();
			StringBuilder url = new StringBuilder();
			url.append(ApiUrls.RECOMMEND_WORDS_URL);
			url.append(UrlUtils.getSensorData(activity));
			try {
				// The signature is computed over the URL built so far (endpoint plus sensor data)
				// and then appended as the sign parameter.
				String sign = UrlUtils.processEncodeUrl(url.toString());
				url.append("&sign=").append(sign);
				http.get(url.toString(), new TextResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						loadingDialog.dismiss();
						if (!TextUtils.isEmpty(arg0)) {
							try {
								JSONObject json = new JSONObject(arg0);
								// Only a reply whose flag is 1 is cached and pushed to the pages;
								// any other reply is ignored after the dialog closes.
								if (1 == json.optInt("flag")) {
									PrefsUtils.saveString(activity, "recommend_words", arg0);
									// Indices 0 to 2 cover every page the adapter holds.
									for (int i = 0; i < 3; i++) {
										((RecommendWordsView) pagerAdapter.getItem(i)).loadRecommendWordFromCache();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable arg0) {
						loadingDialog.dismiss();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void doSearch() {
		// The trimmed text goes to the showing page even when it is empty; with no connection only
		// a toast is shown.
		String keyWord = searchInput.getText().toString().trim();
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else {
			keyword = keyWord;
			((RecommendWordsView) pagerAdapter.getItem(viewPager.getCurrentItem())).checkWord(keyword);
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_search:
				doSearch();
				break;
			case R.id.v_cancel:
				// Clearing the text fires onTextChanged, which hides the cancel view again.
				searchInput.setText("");
				break;
			case R.id.tv_group:
				selectPage(0);
				break;
			case R.id.tv_user:
				selectPage(1);
				break;
			case R.id.tv_magazine:
				selectPage(2);
				break;
			default:
				break;
			}
		}
	};

	private void selectPage(int position) {
		// Choosing the page already shown is ignored and starts no search. Otherwise the pager
		// moves, exactly one underline is shown, and the current text is searched on the new page.
		if (currentPosition != position) {
			viewPager.setCurrentItem(position);
			currentPosition = position;
			switch (position) {
			case 0:
				groupLine.setVisibility(View.VISIBLE);
				userLine.setVisibility(View.GONE);
				magazineLine.setVisibility(View.GONE);
				break;
			case 1:
				groupLine.setVisibility(View.GONE);
				userLine.setVisibility(View.VISIBLE);
				magazineLine.setVisibility(View.GONE);
				break;
			case 2:
				groupLine.setVisibility(View.GONE);
				userLine.setVisibility(View.GONE);
				magazineLine.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			doSearch();
		}
	}

	/**
	 * Keeps its own array of the three fragments so the activity can call methods on them directly
	 * through getItem.
	 */
	class SearchPagerAdapter extends FragmentPagerAdapter {
		Fragment[] fragments = new Fragment[3];

		public SearchPagerAdapter(FragmentManager fm) {
			super(fm);
			if (fragments == null) {
				fragments = new Fragment[3];
			}
		}

		@Override
		public BaseSearchFragment2 getItem(int position) {
			switch (position) {
			case 0:
				if (fragments[position] == null) {
					fragments[position] = new SearchGroupFragment();
				}
				break;
			case 1:
				if (fragments[position] == null) {
					fragments[position] = new SearchUserFragment();
				}
				break;
			case 2:
				if (fragments[position] == null) {
					fragments[position] = new SearchMagazineFragment();
				}
				break;
			}
			return (BaseSearchFragment2) fragments[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The fragment manager may return an existing fragment instead of the one getItem
			// made, so the slot is overwritten with the fragment actually attached.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments[position] = fragment;
			return fragment;
		}

		@Override
		public int getCount() {
			// The count is the fixed array length, 3.
			return fragments.length;
		}
	}

	@Override
	protected void onDestroy() {
		// The cached recommendations are removed, and the history is written in the form
		// getHistoryKeyWords reads.
		PrefsUtils.remove(activity, "recommend_words");
		PrefsUtils.saveString(activity, SEARCH_HISTORY_KEY, historyWords.toString());
		super.onDestroy();
	}
}
