/*
 * Searches magazines by keyword on top of the inherited search flow of BaseSearchFragment2,
 * turning each JSON result into a MagazineCover for MagazineSearchAdapter. checkWord chooses
 * between the recommended words and a search, showSearchResult fills the adapter and moves the
 * keyword to the front of the inherited recommendWords list, and showRecommendWords clears results
 * and reloads words from the cached preferences JSON. Tapping a result opens the magazine by id
 * when a data connection exists.
 */
package com.torbero.sp.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.baidu.mobstat.StatService;
import com.torbero.sp.entity.MagazineCover;
import com.torbero.superpower.MagazineBrowseActivity;
import com.torbero.superpower.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.MagazineSearchAdapter;
import unnamed.NetworkUtils;
import unnamed.PrefsUtils;
import unnamed.RecommendWordsView;
import unnamed.ToastUtils;

public class SearchMagazineFragment extends BaseSearchFragment2 implements
        RecommendWordsView {

    private MagazineSearchAdapter magazineAdapter;
    /**
     * Last keyword passed to search; reset by showRecommendWords so the same keyword can be
     * searched again.
     */
    private String lastKeyword = "";

    @Override
    protected BaseAdapter createAdapter() {
        magazineAdapter = new MagazineSearchAdapter(getActivity());
        return magazineAdapter;
    }

    @Override
    public void checkWord(String key) {
        if (magazineAdapter != null) {
            // Recommended words appear only when the key is empty and no results are listed. An
            // empty key while results are shown takes the else branch: if the last keyword was,
            // say, "art", lastKeyword becomes "" and search is called with the empty key.
            if (TextUtils.isEmpty(key) && magazineAdapter.getCount() <= 0) {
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
        // Without a data connection only a toast is shown and nothing opens.
        if (!NetworkUtils.dataConnected(searchActivity)) {
            ToastUtils.showShortToast(searchActivity, R.string.no_network);
            return;
        }
        MagazineCover magazineCover = magazineAdapter.getItem(position);

        Intent intent = new Intent();
        intent.setClass(searchActivity, MagazineBrowseActivity.class);
        intent.putExtra("id", magazineCover.getId());
        startActivity(intent);

        // Each opened magazine is counted as one Baidu stats event.
        StatService.onEvent(searchActivity, "count_of_magazine_click",
                "eventLabel", 1);
    }

    @Override
    protected void showSearchResult(JSONArray list) {
        // move the searched keyword to the front of the word list
        if (recommendWords.contains(lastKeyword)) {
            recommendWords.remove(lastKeyword);
        }
        // Example: words [a, b, c] with lastKeyword c become [c, a, b]; a new keyword is inserted,
        // growing the list by one.
        recommendWords.add(0, lastKeyword);

        List<MagazineCover> currMagazineCovers = new ArrayList<>();

        for (int i = 0; i < list.length(); i++) {
            JSONObject magazineCoverJson = list.optJSONObject(i);
            MagazineCover magazineCover = new MagazineCover();
            magazineCover.setId(magazineCoverJson.optString("id"));
            magazineCover.setTitle(magazineCoverJson.optString("title"));
            // The list uses the small_cover image, stored as the cover.
            magazineCover.setCover(magazineCoverJson.optString("small_cover"));
            magazineCover.setIntro(magazineCoverJson.optString("intro"));
            magazineCover.setUpdate_time(magazineCoverJson
                    .optString("update_time"));
            magazineCover.setGroup_id(magazineCoverJson.optString("group_id"));
            magazineCover
                    .setGroup_name(magazineCoverJson.optString("group_name"));
            currMagazineCovers.add(magazineCover);
        }

        magazineAdapter.setData(currMagazineCovers);
    }

    @Override
    public void loadRecommendWordFromCache() {
        String recommendWords = PrefsUtils.getString("recommend_words");
        if (!TextUtils.isEmpty(recommendWords)) {
            try {
                JSONArray wordsJson = new JSONObject(recommendWords)
                        .optJSONArray("journal");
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
        return "3";
    }

    @Override
    public void showRecommendWords() {
        if (emptyLayout != null) {
            lastKeyword = "";
            emptyLayout.setState(3);
            loadRecommendWordFromCache();
            magazineAdapter.clear();
            listView.setVisibility(View.GONE);
        }
    }
}
