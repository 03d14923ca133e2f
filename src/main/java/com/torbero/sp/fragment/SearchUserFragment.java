/*
 * Searches users by keyword on the inherited search flow of BaseSearchFragment2, turning each JSON
 * result into a CurrentUser for UserSearchAdapter. checkWord chooses between recommended words and
 * a search; showSearchResult fills the adapter and moves the keyword to the front of the inherited
 * recommendWords list; showRecommendWords clears results and reloads words from the cached
 * preferences JSON. Tapping a result opens that user's PersonalActivity when a data connection
 * exists.
 */
package com.torbero.sp.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.PersonalActivity;
import com.torbero.superpower.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityTransitions;
import unnamed.NetworkUtils;
import unnamed.PrefsUtils;
import unnamed.RecommendWordsView;
import unnamed.ToastUtils;
import unnamed.UserSearchAdapter;

public class SearchUserFragment extends BaseSearchFragment2 implements
        RecommendWordsView {

    private UserSearchAdapter userAdapter;
    /**
     * Last keyword passed to search; showRecommendWords resets it so the same keyword can be
     * searched again.
     */
    private String lastKeyword = "";

    @Override
    protected BaseAdapter createAdapter() {
        userAdapter = new UserSearchAdapter(getActivity());
        return userAdapter;
    }

    @Override
    public void checkWord(String key) {
        if (userAdapter != null) {
            // Recommended words replace the list only when the key is empty and no users are
            // listed; otherwise any key that differs from lastKeyword, the empty one included, is
            // searched.
            if (TextUtils.isEmpty(key) && userAdapter.getCount() <= 0) {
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
        // Without a data connection a toast is shown and no page opens.
        if (!NetworkUtils.dataConnected(searchActivity)) {
            ToastUtils.showShortToast(searchActivity, R.string.no_network);
            return;
        }

        CurrentUser currentUser = userAdapter.getItem(position);

        Intent intent = new Intent();
        intent.setClass(searchActivity, PersonalActivity.class);
        // The whole CurrentUser from the row goes into the intent under "user_flag", and the row's
        // icon view is handed to the transition helper along with it.
        intent.putExtra("user_flag", currentUser);
        PublicIconView iconView = (PublicIconView) view
                .findViewById(R.id.civ_user_icon);
        ActivityTransitions.launchOtherActivitysWithData(searchActivity,
                PersonalActivity.class, intent, iconView.getIconView());
    }

    @Override
    protected void showSearchResult(JSONArray list) {
        // move the searched keyword to the front of the word list
        if (recommendWords.contains(lastKeyword)) {
            recommendWords.remove(lastKeyword);
        }
        // Example: words [a, b] with lastKeyword z become [z, a, b]; a keyword already present is
        // moved rather than duplicated.
        recommendWords.add(0, lastKeyword);

        List<CurrentUser> currUsers = new ArrayList<>();

        for (int i = 0; i < list.length(); i++) {
            JSONObject userJson = list.optJSONObject(i);
            CurrentUser currentUser = new CurrentUser();
            // The JSON "id" is stored as the user's uId.
            currentUser.setuId(userJson.optString("id"));
            currentUser.setUsername(userJson.optString("username"));
            currentUser.setHead_pic(userJson.optString("head_pic"));
            currentUser.setAlias_name(userJson.optString("alias_name"));
            currentUser.setSignature(userJson.optString("signature"));
            currentUser.setSupercript(userJson.optString("superscript"));
            currUsers.add(currentUser);
        }

        userAdapter.setData(currUsers);
    }

    @Override
    public void loadRecommendWordFromCache() {
        String recommendWords = PrefsUtils.getString("recommend_words");
        if (!TextUtils.isEmpty(recommendWords)) {
            try {
                // Reads the "user" array of the shared cached JSON object; a missing array keeps
                // the current words, and malformed JSON is only logged.
                JSONArray wordsJson = new JSONObject(recommendWords)
                        .optJSONArray("user");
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
        return "2";
    }

    @Override
    public void showRecommendWords() {
        if (emptyLayout != null) {
            lastKeyword = "";
            emptyLayout.setState(3);
            loadRecommendWordFromCache();
            userAdapter.clear();
            listView.setVisibility(View.GONE);
        }
    }
}
