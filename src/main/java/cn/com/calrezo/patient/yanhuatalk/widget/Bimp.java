package cn.com.calrezo.patient.yanhuatalk.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for the image archive: file paths, at most 9 (the callers check the size before
 * adding). PublishedActivity shows and uploads them and clears the list once they are sent.
 */
public class Bimp {
    public static List<String> drr = new ArrayList<String>();
}
