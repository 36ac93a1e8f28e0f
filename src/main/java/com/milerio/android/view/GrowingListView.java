package com.milerio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The GrowingListView just extends the ListView to allow the size of the holding view to match
 * the content view. You can use this to put a ListView inside a ScrollView.
 */
public class GrowingListView extends ListView {

    public GrowingListView(Context context) {
        super(context);
    }

    public GrowingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GrowingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Lets a ListView sit inside a ScrollView by making it as tall as all its rows.
     */
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // AT_MOST with 0xffffff (16777215 px) lets every row be measured, so the list reports its
        // full content height.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(0xffffff, MeasureSpec.AT_MOST));
        // Copies the measured height into the layout params so the parent lays out the whole list.
        getLayoutParams().height = getMeasuredHeight();
    }
}
