package com.quadavan.database;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * Hears the rows a query gave, with the kind of query and the caller's task id.
 */
public interface QueryCallback {
    /**
     * RewardOperations always passes queryType 0.
     */
    void onQueryResult(ArrayList<ContentValues> rows, byte queryType, int taskId);
}
