/*
 * Comparator that orders Integer elements by delegating to SelfStudyActivity.compareByListOrder
 * with the captured list. Non-Integer elements throw ClassCastException.
 */
package com.alsanex;

import java.util.Comparator;
import java.util.List;

public final class SelfStudyComparator implements Comparator {

    public final List list;

    public SelfStudyComparator(List list) {
        this.list = list;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        return SelfStudyActivity.compareByListOrder(this.list, (Integer) obj, (Integer) obj2);
    }
}
