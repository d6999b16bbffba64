package com.quadavan.database;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * Hears the rows a database read gave (null when it failed), with the task's status and page.
 */
public interface DbCallback {
    /**
     * With ActivityOperations, statusCode is 1 and rows are null on failure, otherwise 0. The
     * caller's taskId arrives as lastInsertedPageNo.
     */
    void onResult(ArrayList<ContentValues> rows, byte statusCode, int lastInsertedPageNo);
}
