/*
 * A template for fragments. onCreate calls getBundleData first, then onCreateView inflates
 * layoutId() and runs findViewById, initViewData and listener in that order, so subclasses bind
 * views before filling or wiring them. It also offers one shared Toast and a generic view lookup.
 */
package cn.com.calrezo.patient.yanhuatalk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.com.calrezo.patient.yanhuatalk.DocTalkApplication;

public abstract class BaseFragment extends Fragment {

    protected abstract void findViewById(View view);  //初始化View
    protected abstract void initViewData();  //初始化数据
    protected abstract void listener();
    protected abstract int layoutId();
    protected abstract void getBundleData();
    public static DocTalkApplication app = DocTalkApplication.getInstance();
    /**
     * One static Toast is reused, so a new message replaces the text of the one on screen rather
     * than queueing another toast.
     */
    private static Toast toast = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(layoutId(), container, false);
        findViewById(view);
        initViewData();
        listener();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBundleData();
    }

    public static void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(app, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }
    /**
     * The cast is unchecked: a mismatched target type fails with ClassCastException where the
     * caller assigns the result.
     */
    public <T> T $(View v, int viewId){
        return (T) v.findViewById(viewId);
    }
}
