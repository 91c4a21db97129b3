// Stand-in for the swipe-reveal-layout library's ViewBinderHelper, which no registry here serves:
// it keeps which items are swiped open, across rows that the list recycles and across a saved state.
package com.chauthai.swipereveallayout;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Keeps only open ids; the library's helper also offers lockSwipe and setOpenOnlyOne, which this
 * stub lacks.
 */
public class ViewBinderHelper {
    private static final String ACIK = "ViewBinderHelper.open";
    private final ArrayList<String> openIds = new ArrayList<>();

    public void bind(SwipeRevealLayout layout, String id) {
        layout.helper = this;
        layout.id = id;
        layout.setOpened(openIds.contains(id));
    }

    void setOpened(String id, boolean open) {
        openIds.remove(id);
        if (open) openIds.add(id);
    }

    public void saveStates(Bundle outState) {
        outState.putStringArrayList(ACIK, openIds);
    }

    public void restoreStates(Bundle inState) {
        openIds.clear();
        openIds.addAll(inState.getStringArrayList(ACIK));
    }
}
