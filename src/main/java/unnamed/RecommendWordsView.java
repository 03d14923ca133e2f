/*
 * View contract for showing, caching under CACHE_KEY and checking recommended search words.
 */
package unnamed;

public interface RecommendWordsView {
    String CACHE_KEY = "recommend_words";
    void showRecommendWords();
    void loadRecommendWordFromCache();

    void checkWord(String searchWord);
}
