/*
 * Package-private callback that reports an ObservableScrollView's new and old scroll offsets.
 */
package cn.com.calrezo.patient.yanhuatalk.widget;

interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);
}
