/*
 * Grid layout manager that always lays out right to left and can give a header at position 0 and a
 * footer after the last item the full row width. The span lookup reads the list and both flags
 * each time layout asks for a span size. Flags set after construction therefore take effect on the
 * next layout.
 */
package com.valretec.adan.adapters;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.List;

public class AutoFitGridLayoutManager extends GridLayoutManager {
    public GridLayoutManager.SpanSizeLookup spanSizeLookup;

    private int spanCount;
    private List<Object> objectList;
    private boolean isHeaderFullWidth = false;
    private boolean isFooterFullWidth = false;

    public AutoFitGridLayoutManager(Context context, int spanCount, List<Object> list) {
        super(context, spanCount);
        spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header shifts items down by one, so the footer sits at size + 1; with 5 items
                // the footer is at position 6 with a header and at 5 without one.
                int positionCount = isHeaderFullWidth ? objectList.size() + 1 : objectList.size();
                if ((position == 0) && isHeaderFullWidth) {
                    return AutoFitGridLayoutManager.this.spanCount;
                } else if ((position == positionCount) && isFooterFullWidth) {
                    return AutoFitGridLayoutManager.this.spanCount;
                } else {
                    return 1;
                }
            }
        };
        // These are assigned after the lookup is created, which works because getSpanSize reads
        // them only during layout.
        this.spanCount = spanCount;
        this.objectList = list;
        setSpanSizeLookup(spanSizeLookup);
    }

    public void setHeaderFullWidth(boolean headerFullWidth) {
        this.isHeaderFullWidth = headerFullWidth;
    }

    public void setFooterFullWidth(boolean footerFullWidth) {
        this.isFooterFullWidth = footerFullWidth;
    }

    /**
     * Ignores the locale's direction, so columns fill from the right even in left-to-right
     * languages.
     */
    @Override
    public boolean isLayoutRTL() {
        // Always lay out items right-to-left
        return true;
    }
}
