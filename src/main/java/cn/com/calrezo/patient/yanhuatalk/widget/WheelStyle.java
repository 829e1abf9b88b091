package cn.com.calrezo.patient.yanhuatalk.widget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Item lists of the WheelView styles. Years start at 1900 and months and days at 1, so the index a
 * caller passes is the value less the first one; heights and weights start at 0, so their index is
 * the value itself.
 */
public class WheelStyle {
    public static final int STYLE_YEAR = 3;
    public static final int STYLE_MONTH = 4;
    public static final int STYLE_DAY = 5;
    public static final int STYLE_HEIGHT = 8;
    public static final int STYLE_WEIGHT = 9;

    static List<String> createItemList(int style) {
        switch (style) {
            case STYLE_YEAR:
                return createList(1900, Calendar.getInstance().get(Calendar.YEAR));
            case STYLE_MONTH:
                return createList(1, 12);
            case STYLE_DAY:
                return createList(1, 31);
            case STYLE_HEIGHT:
                return createList(0, 250);
            case STYLE_WEIGHT:
                return createList(0, 200);
            default:
                return new ArrayList<String>();
        }
    }

    /** "1".."n", n being the number of days of that month. */
    public static List<String> createDayString(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return createList(1, c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private static List<String> createList(int from, int to) {
        List<String> list = new ArrayList<String>();
        for (int i = from; i <= to; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }
}
