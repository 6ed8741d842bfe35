package com.dalsatia.radon.dalsatia.classes;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsatia.radon.dalsatia.R;
import com.dalsatia.radon.dalsatia.views.ChartActivity;
import com.dalsatia.radon.dalsatia.views.IntentsGlobal;
import com.dalsatia.radon.dalsatia.views.reportactivityclasses.ReportActivity;

import java.util.ArrayList;

// Adapter for the DataSet Browser recycler view
public class MyDatasetBrowserAdapter extends RecyclerView.Adapter<MyDatasetBrowserAdapter.ViewHolder> {

    /**
     * Compared in the click handler against "ChartActivity" and "ReportActivity"; any other value
     * makes a click do nothing.
     */
    public final static String NEXT_ACTIVITY = "NextActivity"; // activity that is to be displayed next, for the extras
    /**
     * Extra key carrying the holder's dataSetIndex to the next activity.
     */
    public final static String DATASET_INDEX = "DatasetIndex"; // The index of the dataset; corresponds to the dataset measurement

    private ArrayList<DataSetDisplayData> mData;

    // represent the data that is to be displayed on a card for each dataset
    public static class DataSetDisplayData {
        boolean header = false;
        String name;
        String details;
        Integer index;
        Boolean shouldBeEnabled;

        /**
         * Header rows only carry a name; details, index and shouldBeEnabled stay null.
         */
        public DataSetDisplayData(String title){
            this.header =  true;
            this.name = title;
        }

        public DataSetDisplayData(String name, String details, Integer index, Boolean shouldBeEnabled) {
            this.header = false;
            this.name = name;
            this.details = details;
            this.index = index;
            this.shouldBeEnabled = shouldBeEnabled;
        }
    }

    public MyDatasetBrowserAdapter(ArrayList<DataSetDisplayData> data) {
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dataset_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataSetDisplayData dataSetDisplayData = mData.get(position);
        if(dataSetDisplayData.header)
        {
            // Hide the card for header rows; a header row is not clickable
            holder.cardView.setVisibility(View.GONE);
            holder.mDetailHeader.setVisibility(View.VISIBLE);
            holder.itemView.setClickable(false);

            holder.mDetailHeader.setText(dataSetDisplayData.name);
        }
        else {
            // Hide the header for dataset rows
            holder.mDetailHeader.setVisibility(View.GONE);
            holder.cardView.setVisibility(View.VISIBLE);

            holder.mDatasetNameTextView.setText(dataSetDisplayData.name);
            holder.mDetailTextView.setText(dataSetDisplayData.details);
            holder.dataSetIndex = dataSetDisplayData.index;
            // Unboxed for setClickable, so a dataset row built with a null shouldBeEnabled throws
            // here.
            holder.itemView.setClickable(dataSetDisplayData.shouldBeEnabled);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private int dataSetIndex;
        public CardView cardView;
        public TextView mDatasetNameTextView;
        public TextView mDetailTextView;
        public TextView mDetailHeader;
        public ViewHolder(View v) {
            super(v);
            // Card and header both come from the dataset_row layout; binding hides one of them per
            // row.
            cardView = v.findViewById(R.id.dataset_row);
            mDatasetNameTextView = v.findViewById(R.id.dataset_row_name);
            mDetailTextView = v.findViewById(R.id.dataset_row_details);
            mDetailHeader = v.findViewById(R.id.dataset_row_header);

            // Bound once per holder; dataSetIndex is read at click time, so rebinding changes the
            // target. The browser intent must carry NEXT_ACTIVITY, since its value is compared
            // with equals.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // if the next activity is a ChartActivity
                    if (IntentsGlobal.dataSetBrowserActivityIntent.
                            getStringExtra(NEXT_ACTIVITY).
                            equals("ChartActivity")) {
                        // create a ChartActivity intent if one doesn't already exist
                        if (IntentsGlobal.chartActivityIntent == null) {
                            // Created once and kept in IntentsGlobal; later clicks reuse it and
                            // putExtra replaces the previous DATASET_INDEX.
                            IntentsGlobal.chartActivityIntent = new Intent(v.getContext(), ChartActivity.class);
                        }

                        // add the index of the selected dataset to the intent and start the activity
                        IntentsGlobal.chartActivityIntent.putExtra(DATASET_INDEX, dataSetIndex);
                        v.getContext().startActivity(IntentsGlobal.chartActivityIntent);
                    } else if (IntentsGlobal.dataSetBrowserActivityIntent.
                            getStringExtra(NEXT_ACTIVITY).
                            equals("ReportActivity")) {
                        // create a ReportActivity intent if one doesn't already exist
                        if (IntentsGlobal.reportActivityIntent == null) {
                            // Same reuse as the ChartActivity intent.
                            IntentsGlobal.reportActivityIntent = new Intent(v.getContext(), ReportActivity.class);
                        }

                        // add the index of the selected dataset to the intent and start the activity
                        IntentsGlobal.reportActivityIntent.putExtra(DATASET_INDEX, dataSetIndex);
                        v.getContext().startActivity(IntentsGlobal.reportActivityIntent);
                    }
                }
            });
        }
    }
}
