/*
 * Binds DossierFragment's webView and manageImageView from the source by resource id through
 * ButterKnife's Finder. findRequiredView throws when an id is absent, and reset clears both
 * fields.
 */
package cn.com.calrezo.patient.yanhuatalk.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.com.calrezo.patient.yanhuatalk.R;

public class DossierFragment$$ViewInjector<T extends cn.com.calrezo.patient.yanhuatalk.fragment.DossierFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.webView, "field 'webView'");
    // castView checks that the found view fits the field's type and names the field in any error.
    target.webView = (WebView) finder.castView(view, R.id.webView, "field 'webView'");
    view = (View) finder.findRequiredView(source, R.id.tv_manage, "field 'manageImageView'");
    target.manageImageView = (ImageView) finder.castView(view, R.id.tv_manage, "field 'manageImageView'");
  }

  /**
   * Dropping both references stops the fragment from holding on to views that have been released.
   */
  @Override public void reset(T target) {
    target.webView = null;
    target.manageImageView = null;
  }
}
