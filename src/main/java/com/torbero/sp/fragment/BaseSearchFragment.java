/*
 * Defines a search fragment base that keeps per-key search history in a private preferences file
 * named "search" and leaves the view, data and search logic to subclasses. Each history key holds
 * one string in List.toString form, such as "[a, b]". getHistoryKeyWords parses that string back
 * into a list headed by a fixed marker entry, and saveHistoryKeyWords takes the marker out again
 * before writing.
 */
package com.torbero.sp.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbero.sp.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSearchFragment extends BaseFragment{

    private SharedPreferences historyPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences are opened here, so the history methods need onCreate to have run first,
        // or historyPrefs is still null.
        historyPrefs  = getActivity().getSharedPreferences("search", Context.MODE_PRIVATE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The subclass builds its views before it loads any data into them.
        initView();
        initData();
    }







    /**
     *  查询并显示搜索结果，对应历史搜索
     */
    public abstract void searchUserByHistory(String keyWords);

    /**
     * 查询并显示搜索结果
     */
    public abstract void search(String keyWords);

    /**
     * 显示历史记录
     */
    public abstract void showHistory();
    /**
     * 初始化视图
     */
    public abstract void initView();
    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 获取本地保存的历史关键词
     * @return 关键词列表，如果没有历史记录，列表为空
     */
    public List<String> getHistoryKeyWords(String key) {
        List<String> list = new ArrayList<String>();
        // A missing key gives "", so the method returns an empty list with no marker entry.
        String historyWord = historyPrefs.getString(key, "");
        if (!TextUtils.isEmpty(historyWord)) {
            // Undoes the List.toString format: for example "[foo, bar]" becomes "foo,bar". Spaces
            // inside a keyword are dropped as well.
            historyWord = historyWord.replace("[", "").replace("]", "").replace(" ", "");
            if (!TextUtils.isEmpty(historyWord)) {
                // The marker goes first, ahead of the keywords, and only when at least one keyword
                // text remains.
                list.add("\u6e05\u7a7a\u5386\u53f2\u8bb0\u5f55");
                String [] keyWords = historyWord.split(",");
                for (int i = 0; i < keyWords.length; i++) {
                    list.add(keyWords[i]);
                }
            }
        }
        return list;
    }

    /**
     * 保存历史搜索关键字
     * @param keyWord
     */
    public void saveHistoryKeyWords(String key, List<String> keyWord) {
        // Only the first occurrence of the marker is removed, and the caller's list itself is
        // changed.
        if (keyWord.contains("\u6e05\u7a7a\u5386\u53f2\u8bb0\u5f55")) {
            keyWord.remove("\u6e05\u7a7a\u5386\u53f2\u8bb0\u5f55");
        }
        // The list is stored as its toString text, which is the bracketed form that
        // getHistoryKeyWords parses. commit writes it synchronously.
        historyPrefs.edit().putString(key, keyWord.toString()).commit();
    }
}
