/*
 * Searches groups by keyword on top of the inherited search flow of BaseSearchFragment2, turning
 * each JSON result into a GroupInfo for GroupSearchAdapter. checkWord chooses between showing
 * recommended words and searching. showSearchResult fills the adapter and moves the keyword to the
 * front of the inherited recommendWords list. showRecommendWords resets state and reloads words
 * from the cached preferences JSON. lastKeyword links all three and stops repeat searches for the
 * same text.
 */
package com.torbero.sp.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.torbero.sp.entity.GroupInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.GroupSearchAdapter;
import unnamed.PrefsUtils;
import unnamed.RecommendWordsView;

public class SearchGroupFragment extends BaseSearchFragment2 implements RecommendWordsView {
    /**
     * Last keyword passed to search; starts empty and is reset by showRecommendWords so a repeated
     * keyword can be searched again.
     */
    private String lastKeyword = "";
    private GroupSearchAdapter groupAdapter;

    @Override
    protected BaseAdapter createAdapter() {
        groupAdapter = new GroupSearchAdapter(getActivity());
        return groupAdapter;
    }

    @Override
    public void checkWord(String key) {
        if (groupAdapter != null) {
            // An empty key always shows the recommended words and is never searched.
            if (TextUtils.isEmpty(key)) {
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
    protected void showSearchResult(JSONArray list) {
        // move the searched keyword to the front of the word list
        if (recommendWords.contains(lastKeyword)) {
            recommendWords.remove(lastKeyword);
        }
        // Example: words [a, b, c] with lastKeyword b become [b, a, c]; a keyword not yet listed
        // is inserted, growing the list by one.
        recommendWords.add(0, lastKeyword);

        List<GroupInfo> currGroups = new ArrayList<>();

        for (int i = 0; i < list.length(); i++) {
            JSONObject groupInfoJson = list.optJSONObject(i);
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.setId(groupInfoJson.optString("id"));
            groupInfo.setLogo(groupInfoJson.optString("logo"));
            groupInfo.setName(groupInfoJson.optString("name"));
            groupInfo.setIntro(groupInfoJson.optString("intro"));
            groupInfo.setCreate_time(groupInfoJson.optString("create_time"));
            groupInfo.setMember_num(groupInfoJson.optInt("member_num"));
            groupInfo.setSupercript(groupInfoJson.optString("superscript"));
            currGroups.add(groupInfo);
        }

        groupAdapter.setData(currGroups);
    }

    @Override
    public void loadRecommendWordFromCache() {
        // The cached value is one JSON object read by several search fragments; this one takes its
        // "group" array, a missing array keeps the current words, and malformed JSON is only
        // logged.
        String recommendWords = PrefsUtils.getString("recommend_words");
        if (!TextUtils.isEmpty(recommendWords)) {
            try {
                JSONArray wordsJson = new JSONObject(recommendWords).optJSONArray("group");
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
        return "1";
    }

    @Override
    public void showRecommendWords() {
        if (emptyLayout != null) {
            // Clearing the keyword here means typing the previous keyword again sends a new search
            // instead of being skipped by checkWord.
            lastKeyword = "";
            emptyLayout.setState(3);
            loadRecommendWordFromCache();
            groupAdapter.clear();
            listView.setVisibility(View.GONE);
        }
    }
}
