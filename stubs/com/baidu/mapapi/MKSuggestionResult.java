/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had here: the places that
 * MKSearch.suggestionSearch found. Only the members the app calls.
 */
package com.baidu.mapapi;

import java.util.List;

public class MKSuggestionResult {
    private final List<MKSuggestionInfo> mSuggestions;

    MKSuggestionResult(List<MKSuggestionInfo> suggestions) {
        mSuggestions = suggestions;
    }

    public List<MKSuggestionInfo> getAllSuggestions() {
        return mSuggestions;
    }
}
