/*
 * Searches content items by keyword using the inherited search flow of BaseSearchFragment2,
 * turning each JSON result into a Content for SearchContentAdapter. checkWord picks between
 * showing recommended words and searching, showSearchResult fills the adapter after moving the
 * keyword to the front of the inherited recommendWords list, and showRecommendWords clears results
 * and reloads words from the cached preferences JSON. Tapping a result opens
 * ContentOrJournalDetailActivity with type 1 and the item id when a data connection exists.
 */
package com.torbero.sp.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.torbero.sp.entity.Content;
import com.torbero.superpower.ContentOrJournalDetailActivity;
import com.torbero.superpower.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.NetworkUtils;
import unnamed.PrefsUtils;
import unnamed.RecommendWordsView;
import unnamed.SearchContentAdapter;
import unnamed.ToastUtils;

public class SearchMasterpieceFragment extends BaseSearchFragment2 implements
        RecommendWordsView {
    private SearchContentAdapter masterpieceAdapter;
    /**
     * Last keyword passed to search; cleared in showRecommendWords so a repeated keyword is
     * searched again.
     */
    private String lastKeyword = "";

    @Override
    protected BaseAdapter createAdapter() {
        masterpieceAdapter = new SearchContentAdapter(getActivity());
        return masterpieceAdapter;
    }

    @Override
    public void checkWord(String key) {
        if (masterpieceAdapter != null) {
            // With results listed, an empty key is not treated as a reset: it is compared with
            // lastKeyword and, if it differs, searched like any other key.
            if (TextUtils.isEmpty(key) && masterpieceAdapter.getCount() <= 0) {
                showRecommendWords();
            } else {
                if (!lastKeyword.equals(key)) {
                    lastKeyword = key;
                    search(key);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // No data connection means a toast and an early return.
        if (!NetworkUtils.dataConnected(searchActivity)) {
            ToastUtils.showShortToast(searchActivity, R.string.no_network);
            return;
        }

        Content magazineCover = masterpieceAdapter.getItem(position);

        Intent intent = new Intent();
        if (magazineCover.getAndroid_type() == 11) {
            intent.setClass(searchActivity, ContentOrJournalDetailActivity.class);
        } else {
            intent.setClass(searchActivity, ContentOrJournalDetailActivity.class);
        }
        intent.putExtra("type", 1);
        intent.putExtra("id", magazineCover.getId());
        startActivity(intent);
    }

    @Override
    protected void showSearchResult(JSONArray list) {
        // move the searched keyword to the front of the word list
        if (recommendWords.contains(lastKeyword)) {
            recommendWords.remove(lastKeyword);
        }
        // Example: words [x, y] with lastKeyword y become [y, x]; a keyword not yet present is
        // inserted, so the list grows by one.
        recommendWords.add(0, lastKeyword);

        List<Content> currMagazineCovers = new ArrayList<>();

        for (int i = 0; i < list.length(); i++) {
            JSONObject magazineCoverJson = list.optJSONObject(i);
            Content magazineCover = new Content();
            magazineCover.setId(magazineCoverJson.optString("id"));
            magazineCover.setTitle(magazineCoverJson.optString("title"));
            magazineCover.setCover(magazineCoverJson.optString("cover"));
            magazineCover.setAndroid_type(magazineCoverJson.optInt("android_type"));
            // The group's name is stored in the content field; items without a group object get an
            // empty string.
            JSONObject group = magazineCoverJson.optJSONObject("group");
            magazineCover.setContent(group != null ? group.optString("name") : "");

            currMagazineCovers.add(magazineCover);
        }

        masterpieceAdapter.setData(currMagazineCovers);
    }

    @Override
    public void loadRecommendWordFromCache() {
        String recommendWords = PrefsUtils.getString("recommend_words");
        if (!TextUtils.isEmpty(recommendWords)) {
            try {
                JSONArray wordsJson = new JSONObject(recommendWords)
                        .optJSONArray("contents");
                if (wordsJson != null) {
                    this.recommendWords.clear();
                    for (int i = 0; i < wordsJson.length(); i++) {
                        this.recommendWords.add(wordsJson.optString(i));
                    }
                    recommendAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String getSearchType() {
        return "5";
    }

    @Override
    public void showRecommendWords() {
        if (emptyLayout != null) {
            lastKeyword = "";
            emptyLayout.setState(3);
            loadRecommendWordFromCache();
            masterpieceAdapter.clear();
            listView.setVisibility(View.GONE);
        }
    }
}
