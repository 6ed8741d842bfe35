package com.dalsatia.radon.dalsatia.classes.nosql;

import android.content.Context;
import android.view.View;

/**
 * Interface to implement for all various result types from DynamoDB.
 */
public interface DemoNoSQLResult {
    /**
     * Each result builds its own row; position is the row's index in the list.
     */
    View getView(final Context context, final View convertView, final int position);

    void updateItem();
    void deleteItem();
}
