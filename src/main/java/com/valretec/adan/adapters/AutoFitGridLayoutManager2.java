/*
 * Right-to-left grid layout manager with an optional full-width header and footer, with every
 * field public so callers can read or replace the span count, list and flags directly. The lookup
 * picks up such changes on the next layout. TasabihActivity uses it with one span and both flags
 * off.
 */
package com.valretec.adan.adapters;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.List;

public class AutoFitGridLayoutManager2 extends GridLayoutManager {
    public SpanSizeLookup spanSizeLookup;

    /**
     * This is separate from GridLayoutManager's own span count: changing it alters only the width
     * returned for the header and footer, not the number of columns.
     */
    public int spanCount;
    public List<Object> objectList;
    public boolean isHeaderFullWidth = false;
    public boolean isFooterFullWidth = false;

    public AutoFitGridLayoutManager2(Context context, int spanCount, List<Object> list) {
        super(context, spanCount);
        spanSizeLookup = new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Footer position counts the header slot; with 3 items and a header the footer is
                // at 4, without a header at 3.
                int positionCount = isHeaderFullWidth ? objectList.size() + 1 : objectList.size();
                if ((position == 0) && isHeaderFullWidth) {
                    return AutoFitGridLayoutManager2.this.spanCount;
                } else if ((position == positionCount) && isFooterFullWidth) {
                    return AutoFitGridLayoutManager2.this.spanCount;
                } else {
                    return 1;
                }
            }
        };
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
     * Ignores the locale's direction, so items are placed from the right in every language.
     */
    @Override
    public boolean isLayoutRTL() {
        // Always lay out items right-to-left
        return true;
    }
}
