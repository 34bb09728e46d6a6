package com.daltenia.app.fragment;

/**
 * The group conversations that are not archived, filtered by the search text.
 */
public class GroupFragment extends ConversationFragment {
    public GroupFragment() {
        type = 2;
    }
}
