/*
 * Runs a search screen with one text field and four pages (作品, 社团, 标签, 用户), each of whose
 * fragments is cast to RecommendWordsView. A search starts from the keyboard's search action, the
 * search button or a page switch, and passes the trimmed text to the current page's checkWord.
 * Search history is read from preferences at start as a list's toString form, kept in memory by
 * savaWord with the newest word first, and written back in onDestroy. Recommended words are
 * fetched at start and cached under "recommend_words", each page reloads from that cache, and
 * onDestroy removes the cache.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.torbero.sp.fragment.SearchGroupFragment;
import com.torbero.sp.fragment.SearchLableFragment;
import com.torbero.sp.fragment.SearchMasterpieceFragment;
import com.torbero.sp.fragment.SearchUserFragment;
import com.torbero.sp.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.KeyWordAdapter;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;
import unnamed.PrefsUtils;
import unnamed.RecommendWordsView;
import unnamed.ScreenUtils;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

public class SearchActivity extends BaseSearchActivity {
	protected static final String TAG = "SearchActivity";

	/**
	 * The value stored under this key is a list's toString form, e.g. "[cat, dog]", which
	 * getHistoryKeyWords parses back.
	 */
	private static final String searchHistoryKey = "search_history_words";

	private AutoCompleteTextView searchInput;

	private View clearButton;

	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private SearchPagerAdapter pagerAdapter;

	private Activity activity;
	/**
	 * Starts at 0, which matches the ViewPager's first page, so switchTab(0) at start does
	 * nothing.
	 */
	private int currentTab;
	private String keyWord;
	private LoadingDialog loadingDialog;

	private ArrayList<String> historyWords = new ArrayList<String>();
	/**
	 * Gets the full history through setData at load and through setOriginalData after each
	 * savaWord.
	 */
	private KeyWordAdapter suggestAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		activity = this;
		initViews();
		initListeners();
		loadHistory();
	}

	private void initViews() {
		loadingDialog = new LoadingDialog(activity);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// With four pages, a limit of 3 keeps every page alive whichever one is current.
		viewPager.setOffscreenPageLimit(3);
		searchInput = (AutoCompleteTextView) findViewById(R.id.actv_search);
		suggestAdapter = new KeyWordAdapter();
		searchInput.setAdapter(suggestAdapter);

		// Example: on a screen 1920 px high, the suggestion dropdown is 640 px high.
		int height = ScreenUtils.getScreenHeight(activity) / 3;
		searchInput.setDropDownHeight(height);

		// 设置锚点View，使AutoCompleteTextView的下拉框显示在输入框下方
		searchInput.setDropDownAnchor(R.id.lay_search_frame);
		searchInput.setDropDownVerticalOffset(0);
		// 设置布局背景资源
		searchInput.setDropDownBackgroundResource(R.drawable.public_projection_bg_width);
		// 设置输入几个字符时开始联想
		searchInput.setThreshold(1);
		clearButton = findViewById(R.id.iv_delete);

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabStrip.setBackgroundResource(R.color.white);
		tabStrip.setShouldExpand(true);
		tabStrip.setIndicatorColorResource(R.color.red);
		tabStrip.setDividerColorResource(R.color.transparent);
		tabStrip.setUnderlineColorResource(R.color.transparent);
		tabStrip.setTextColor(Color.parseColor("#313131"));
		tabStrip.setTabTextSelectedColor(Color.parseColor("#ff2d40"));
		tabStrip.setIndicatorHeight(ScreenUtils.dip2px(activity, 5));
		tabStrip.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), Typeface.NORMAL);
		tabStrip.setTextSize(ScreenUtils.dip2px(activity, 14));
		// Binds the strip to the pager; the page change listener is attached to the strip in
		// initListeners.
		tabStrip.setViewPager(viewPager);
	}

	private void initListeners() {
		clearButton.setOnClickListener(clickListener);
		findViewById(R.id.tv_search).setOnClickListener(clickListener);

		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Both swipes and tab taps end here, so changing pages reruns the search on the
				// new page.
				switchTab(position);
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
				// Empty text hides and disables the clear button and asks the current page to show
				// its recommended words; any failure there, such as a failed cast, is swallowed.
				if (TextUtils.isEmpty(s)) {
					clearButton.setVisibility(View.INVISIBLE);
					clearButton.setClickable(false);
					try {
						// 内容为空时，显示默认的热词
						RecommendWordsView recommendWordsView = (RecommendWordsView) pagerAdapter.getItem(viewPager
								.getCurrentItem());
						recommendWordsView.showRecommendWords();
					} catch (Exception e) {
					}

				} else {
					clearButton.setVisibility(View.VISIBLE);
					clearButton.setClickable(true);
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
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
				}
				// Returning false lets the editor's default handling of the action continue.
				return false;
			}
		});
		searchInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows history suggestions on touch when there are any, and restores the
				// focusability that setSearchWord turns off. Returning false lets the touch reach
				// the field normally.
				if (!suggestAdapter.isEmpty())
					searchInput.showDropDown();
				searchInput.setFocusable(true);
				searchInput.setFocusableInTouchMode(true);
				return false;
			}
		});
	}

	/**
	 * Null or empty words are ignored. The field is made non-focusable before filling it, and the
	 * cursor is placed after the word; the next touch makes it focusable again.
	 */
	public void setSearchWord(String word) {
		if (!TextUtils.isEmpty(word)) {
			searchInput.setFocusable(false);
			searchInput.setText(word);
			searchInput.setSelection(word.length());
		}
	}

	/**
	 * Moves an existing word to the front instead of adding a duplicate: [a, b, c] with "b"
	 * becomes [b, a, c]. The change is kept in memory only until onDestroy saves it.
	 */
	public void savaWord(String word) {
		if (historyWords.contains(word)) {
			historyWords.remove(word);
		}
		historyWords.add(0, word);
		suggestAdapter.setOriginalData(historyWords);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.tv_search:
				search();
				break;

			case R.id.iv_delete:
				// Clearing the text fires onTextChanged with empty input, which shows the
				// recommended words again.
				searchInput.setText("");
				break;

			case R.id.tv_group:
				switchTab(0);
				break;

			case R.id.tv_user:
				switchTab(1);
				break;

			case R.id.tv_magazine:
				switchTab(2);
				break;

			default:
				break;
			}
		}
	};

	private void loadHistory() {
		historyWords = getHistoryKeyWords();
		suggestAdapter.setData(historyWords);
		requestRecommendWords();
	}

	/**
	 * Strips brackets and all spaces, then splits on commas: "[cat, dog]" becomes "cat,dog" and
	 * then [cat, dog]. Spaces inside a word are dropped too.
	 */
	public ArrayList<String> getHistoryKeyWords() {
		ArrayList<String> list = new ArrayList<String>();
		String historyWord = PrefsUtils.getString(activity, searchHistoryKey);
		if (!TextUtils.isEmpty(historyWord)) {
			historyWord = historyWord.replace("[", "").replace("]", "").replace(" ", "");
			if (!TextUtils.isEmpty(historyWord)) {
				String[] words = historyWord.split(",");
				for (int i = 0; i < words.length; i++) {
					list.add(words[i]);
				}
			}
		}
		return list;
	}

	public void saveHistoryKeyWords(String key, List<String> keyWords) {
		// Stored in the same bracketed toString form that getHistoryKeyWords parses.
		PrefsUtils.saveString(activity, searchHistoryKey, keyWords.toString());
	}

	/**
	 * Runs only when a data connection exists. The sign is computed over the whole URL built so
	 * far, so it must be appended last.
	 */
	private void requestRecommendWords() {
		if (NetworkUtils.dataConnected(activity)) {
			loadingDialog.show();
			AsyncHttpClient httpClient = new AsyncHttpClient();
			StringBuilder sb = new StringBuilder();
			sb.append(ApiUrls.RECOMMEND_WORDS_URL);
			try {
				sb.append("&new=").append("1");
				sb.append(UrlUtils.getSensorData(context));
				String sign = UrlUtils.processEncodeUrl(sb.toString());
				sb.append("&sign=").append(sign);
				httpClient.get(sb.toString(), new TextResponseHandler() {
					@Override
					public void onSuccess(String result) {
						loadingDialog.dismiss();
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// Only a flag of 1 is cached, and each of the four pages then
								// reloads its words from that cache.
								if (1 == jsonObject.optInt("flag")) {
									PrefsUtils.saveString(activity, "recommend_words", result);
									for (int i = 0; i < 4; i++) {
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

	/**
	 * When offline only a toast appears and keyWord keeps its old value; an empty trimmed input is
	 * still passed to checkWord.
	 */
	private void search() {
		String keyWord = searchInput.getText().toString().trim();
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity, R.string.no_network);
		} else {
			this.keyWord = keyWord;
			((RecommendWordsView) pagerAdapter.getItem(viewPager.getCurrentItem())).checkWord(this.keyWord);
		}
	}

	private void switchTab(int position) {
		// Re-selecting the current page does not trigger a second search.
		if (currentTab != position) {
			viewPager.setCurrentItem(position);
			currentTab = position;
			search();
		}
	}

	@Override
	protected void onDestroy() {
		// Dropping the cached recommended words makes the next launch use freshly fetched ones.
		PrefsUtils.remove(activity, "recommend_words");
		// 保存历史搜索词
		PrefsUtils.saveString(activity, searchHistoryKey, historyWords.toString());
		super.onDestroy();
	}

	/**
	 * Keeps one fragment per page in the array so the activity can reach a page's
	 * RecommendWordsView by index.
	 */
	class SearchPagerAdapter extends FragmentPagerAdapter {
		String[] titles = { "作品", "社团", "标签", "用户" };
		Fragment[] fragments = new Fragment[4];

		public SearchPagerAdapter(FragmentManager fm) {
			super(fm);
			if (fragments == null) {
				fragments = new Fragment[4];
			}
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				if (fragments[position] == null) {
					fragments[position] = new SearchMasterpieceFragment();
				}
				break;
			case 1:
				if (fragments[position] == null) {
					fragments[position] = new SearchGroupFragment();
				}
				break;
			case 2:
				if (fragments[position] == null) {
					fragments[position] = new SearchLableFragment();
				}
				break;
			case 3:
				if (fragments[position] == null) {
					fragments[position] = new SearchUserFragment();
				}
				break;
			}
			return fragments[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// Overwrites the cache with the instance the fragment manager actually attaches, which
			// can be a restored one, so getItem returns the live fragment.
			fragments[position] = fragment;
			return fragment;
		}

		@Override
		public int getCount() {
			// The count of 4 comes from the array length, which matches the four titles and the
			// loop in requestRecommendWords.
			return fragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

}
