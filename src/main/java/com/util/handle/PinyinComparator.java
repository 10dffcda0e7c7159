package com.util.handle;

import com.entity.ItemStar;

import java.util.Comparator;

/**
 * Orders stars A to Z by their sort letter, with "#" after every letter.
 */
public class PinyinComparator implements Comparator<ItemStar> {

    @Override
    public int compare(ItemStar o1, ItemStar o2) {
        boolean other1 = "#".equals(o1.getSortLetters());
        boolean other2 = "#".equals(o2.getSortLetters());
        // "#" sorts after every letter, and two "#" compare equal, which keeps the ordering
        // consistent.
        if (other1 || other2) {
            return other1 == other2 ? 0 : (other1 ? 1 : -1);
        }
        // A null sort letter throws here.
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
