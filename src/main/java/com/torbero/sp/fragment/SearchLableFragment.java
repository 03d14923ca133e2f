/*
 * Searches tags by keyword with its own HTTP request, switching between a list of recommended
 * words and a result panel with two tag groups. checkWord builds and signs the request URL and
 * shows a loading dialog. On a response whose flag is 1 it hands the JSON to showResult, which
 * fills guessed tags from "list" and recommended tags from "rec". showRecommendWords swaps the
 * panels back and resets lastWord, which checkWord uses to skip repeats. Clicking a recommended
 * word searches it; clicking a tag opens a tag page.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbero.sp.base.BaseFragment;
import com.torbero.sp.base.BaseSearchActivity;
import com.torbero.sp.views.MultiTagView;
import com.torbero.superpower.AboutMeActivity;
import com.torbero.superpower.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.LoadingDialog;
import unnamed.PrefsUtils;
import unnamed.RecommendWordAdapter;
import unnamed.RecommendWordsView;
import unnamed.TextResponseHandler;
import unnamed.UrlUtils;

public class SearchLableFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, RecommendWordsView {

    private View rootView;
    /**
     * Hosting activity, set in onAttach; supplies sensor data for the request URL and receives the
     * clicked word for its search box.
     */
    private BaseSearchActivity searchActivity;
    private List<String> recommendWords = new ArrayList<>();
    private ListView recommendListView;
    private RecommendWordAdapter wordAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Last word sent to the server; a word equal to it is not sent again until showRecommendWords
     * clears it.
     */
    private String lastWord = "";
    private LinearLayout resultLayout;
    private RelativeLayout noResultLayout;
    /**
     * Strings last passed to the guessed and recommended tag views; cleared before each refill so
     * tags do not pile up.
     */
    private ArrayList<String> guessTags = new ArrayList<>();
    private ArrayList<String> recommendTags = new ArrayList<>();
    MultiTagView guessTagView, recommendTagView;
    private ArrayList<String> tagSuggestions;
    private Context mContext;
    private View tagResultView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must be a BaseSearchActivity; any other activity fails this cast.
        searchActivity = (BaseSearchActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept across view recreation, so its listeners and loaded
        // data survive.
        if (rootView == null) {
            mContext = getActivity();
            rootView = inflater.inflate(R.layout.fragment_search_label, null);
            initViews(rootView);

            setupListeners();
        } else {
            // A reused view may still be attached to its old container, and Android will not add a
            // view that already has a parent, so it is detached first.
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initViews(View mMainView) {
        loadingDialog = new LoadingDialog(getActivity());
        tagResultView = mMainView.findViewById(R.id.lay_tag_result);

        recommendListView = (ListView) mMainView.findViewById(R.id.lv_recommend_words);
        wordAdapter = new RecommendWordAdapter(getActivity(), recommendWords);
        recommendListView.setAdapter(wordAdapter);
        recommendListView.setOnItemClickListener(this);

        guessTagView = (MultiTagView) mMainView.findViewById(R.id.mTagGuess);
        recommendTagView = (MultiTagView) mMainView.findViewById(R.id.mTagRecommend);
        resultLayout = (LinearLayout) mMainView.findViewById(R.id.layout_result);
        noResultLayout = (RelativeLayout) mMainView.findViewById(R.id.layout_none_result);
    }

    private void setupListeners() {
        guessTagView.setShowAddButton(false);
        guessTagView.setonClick(new MultiTagView.OnTagClickListener() {
            @Override
            public void onClickButton(String tag_name, TextView button) {
                openTagPage(tag_name);
            }
        });
        recommendTagView.setShowAddButton(false);
        recommendTagView.setonClick(new MultiTagView.OnTagClickListener() {
            @Override
            public void onClickButton(String tag_name, TextView button) {
                openTagPage(tag_name);
            }
        });
    }

    private void openTagPage(String tag_name) {
        Intent intent = new Intent(mContext, AboutMeActivity.class);
        // The tag page is AboutMeActivity opened with type 2 and the clicked tag name.
        intent.putExtra("type", 2);
        intent.putExtra("tag", tag_name);
        mContext.startActivity(intent);
    }

    @Override
    public void loadRecommendWordFromCache() {
        String recommendWords = PrefsUtils.getString("recommend_words");
        if (!TextUtils.isEmpty(recommendWords)) {
            try {
                // Reads the "tips" array of the shared cached JSON object; a missing array keeps
                // the current words, and malformed JSON is only logged.
                JSONArray wordsJson = new JSONObject(recommendWords).optJSONArray("tips");
                if (wordsJson != null) {
                    this.recommendWords.clear();
                    for (int i = 0; i < wordsJson.length(); i++) {
                        this.recommendWords.add(wordsJson.optString(i));
                    }
                    wordAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showRecommendWords() {
        lastWord = "";
        recommendListView.setVisibility(View.VISIBLE);
        tagResultView.setVisibility(View.GONE);
    }

    @Override
    public void checkWord(String word) {
        // Empty words are ignored, and lastWord is updated before the request, so calling again
        // with the same word while or after it loads sends nothing.
        if (!TextUtils.isEmpty(word) && !word.equals(lastWord)) {
            lastWord = word;
            if (loadingDialog != null) {
                loadingDialog.show();
            }

            AsyncHttpClient httpClient = new AsyncHttpClient();
            StringBuilder sb = new StringBuilder();
            try {
                // Parameters are appended in a fixed order and the sign is computed from the URL
                // built so far, so any parameter appended after the sign is not part of its input.
                sb.append(ApiUrls.SEARCH_URL);
                sb.append("&word=").append(UrlUtils.encodeParams(word));
                sb.append("&type=").append(UrlUtils.encodeParams("4"));
                sb.append(UrlUtils.getSensorData(searchActivity));
                sb.append("&new=").append("1");

                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            httpClient.get(sb.toString(), new TextResponseHandler() {
                @Override
                public void onSuccess(String result) {
                    // The dialog closes before parsing, so it also closes when the result is
                    // empty, unparsable or has a flag other than 1; in those cases the panels stay
                    // as they were.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            if (1 == resultJson.optInt("flag")) {
                                showResult(resultJson);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    loadingDialog.dismiss();
                }
            });
        }
    }

    private void showResult(JSONObject resultJson) {
        // Any accepted result switches from the recommended list to the tag panel, even when both
        // arrays are missing.
        recommendListView.setVisibility(View.GONE);
        tagResultView.setVisibility(View.VISIBLE);
        JSONArray list = resultJson.optJSONArray("list");
        // A missing or empty "list" shows the no-result layout; the previous guessed tags are then
        // only hidden, not removed.
        if (list != null && list.length() > 0) {
            guessTags.clear();
            guessTagView.removeAllTagView();
            for (int i = 0; i < list.length(); i++) {
                guessTags.add(list.optString(i));
            }
            resultLayout.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.GONE);
            guessTagView.addTags(guessTags, R.drawable.tag_searched_bg, getResources().getColor(
                    R.color.tag_searched));
        } else {
            resultLayout.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.VISIBLE);
        }

        JSONArray recsJson = resultJson.optJSONArray("rec");
        // Recommended tags are replaced whenever "rec" is present, so an empty array leaves the
        // view empty; a missing "rec" keeps the previous tags.
        if(recsJson != null) {
            recommendTags.clear();
            recommendTagView.removeAllTagView();
            for (int i = 0; i < recsJson.length(); i++) {
                recommendTags.add(recsJson.optString(i));
            }
            recommendTagView.addTags(recommendTags, R.drawable.tag_searched_bg, getResources().getColor(
                    R.color.tag_searched));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String word = recommendWords.get(position);
        if (!TextUtils.isEmpty(word)) {
            // The word goes into the activity's search box first so the box matches the search
            // that checkWord then sends.
            searchActivity.setSearchWord(word);
            checkWord(word);
        }
    }

}
