/*
 * Adapts a list of DemoNoSQLResult items for a ListView by letting each item build its own row
 * view, passing the recycled view along.
 */
package com.dalsatia.radon.dalsatia.classes.nosql;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Class that manages the ListView for results returned from the database.
 */
public class DemoNoSQLResultListAdapter extends ArrayAdapter<DemoNoSQLResult> {
    final Context context;

    public DemoNoSQLResultListAdapter(Context context) {
        // The resource id -1 is never inflated, because getView is overridden and never calls the
        // superclass version.
        super(context, -1);
        this.context = context;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return getItem(position).getView(context, convertView, position);
    }
}
