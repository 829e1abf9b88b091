/*
 * Orders any two objects by their toString() text, using collation keys from the default-locale
 * Collator. It is a raw Comparator, so it accepts any object type, and a null argument throws
 * NullPointerException.
 */
package com.lanmerel.patient.register;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;

public class myComparator implements Comparator{

    private Collator collator = Collator.getInstance();

    @Override
    public int compare(Object o1, Object o2) {

        CollationKey key1 = collator.getCollationKey(o1.toString());
        CollationKey key2 = collator.getCollationKey(o2.toString());
        return key1.compareTo(key2);
    }
}
