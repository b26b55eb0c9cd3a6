/*
 * Base fragment that reports visibility changes to subclasses and offers shared helpers. onResume,
 * onStop and onHiddenChanged all feed lazyShow or lazyHide, which flip one visibleToUser flag so
 * onVisible and onInvisible run once per change rather than once per callback. Becoming invisible
 * and being destroyed both cancel network requests tagged with this fragment object. Other helpers
 * start activities with optional extras, swap a content view for an error view whose reload text
 * calls the Refreshable set through setRetryListener, and tint the status bar icons around
 * loading.
 */
package com.gallanix.licai.basemodule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallanix.licai.R;
import com.gallanix.licai.listener.Refreshable;
import com.gallanix.licai.deposit.LoadingDialogFragment;
import com.gallanix.licai.util.StatusBarUtil;

import org.jetbrains.annotations.NotNull;

public class BaseFragment extends Fragment {
  private LoadingDialogFragment helper;
  private View errorView;
  private TextView reloadText;
  public Refreshable retryListener;
  /**
   * Last visibility reported to subclasses; for example, onResume followed by
   * onHiddenChanged(false) calls onVisible only once, since the second lazyShow finds the flag
   * already true.
   */
  private boolean visibleToUser;
  private boolean needLoad;
  /**
   * Set by showError so hideError knows which pair of views to swap back.
   */
  private View contentView;
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    // A fragment hidden by a transaction still resumes, so resuming counts as shown only when
    // isHidden() is false.
    if (isHidden()) {
      lazyHide();
    } else {
      lazyShow();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    lazyHide();
  }

  private void initHelper() {
    helper = new LoadingDialogFragment();
  }

  @Override
  public void onStart() {
    super.onStart();
    prepare();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  private void prepare() {
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Only requests whose tag is this fragment object are cancelled; ones sent with defaultTag or
    // any other tag keep running.
    NetworkClient.getInstance().cancel(this);
  }

  protected void openActivity(Class<?> cls, Bundle extras) {
    Intent intent = new Intent(getActivity(), cls);
    // A null bundle starts the activity with no extras; getActivity() must be non-null, so call
    // these only while the fragment is attached.
    if (extras != null) {
      intent.putExtras(extras);
    }
    startActivity(intent);
  }

  protected void openActivity(Class<?> cls) {
    openActivity(cls, null);
  }

  protected void openActivityForResult(Class<?> cls, Bundle extras, int requestCode) {
    Intent intent = new Intent(getActivity(), cls);
    if (extras != null) {
      intent.putExtras(extras);
    }
    startActivityForResult(intent, requestCode);
  }

  protected void openActivityForResult(Class<?> cls, int requestCode) {
    openActivityForResult(cls, null, requestCode);
  }

  protected void showError(@NotNull View contentView, @NotNull View errorView) {
    this.contentView = contentView;
    this.errorView = errorView;
    contentView.setVisibility(View.GONE);
    errorView.setVisibility(View.VISIBLE);
    // errorView must contain a view with id tv_reload. The click reads retryListener when tapped,
    // so setRetryListener may be called after showError.
    reloadText = errorView.findViewById(R.id.tv_reload);
    reloadText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (retryListener != null) {
          retryListener.onReload();
        }
      }
    });
  }

  protected void hideError() {
    // Does nothing until showError has stored both views; afterwards it restores the content view
    // and detaches the reload click.
    if (contentView != null && errorView != null) {
      contentView.setVisibility(View.VISIBLE);
      errorView.setVisibility(View.GONE);
    }
    if (reloadText != null) {
      reloadText.setOnClickListener(null);
    }
  }

  public void setRetryListener(@NotNull Refreshable listener) {
    retryListener = listener;
  }


  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (isHidden()) {
      //不可见
      lazyHide();
    } else {
      lazyShow();
    }
  }

  private void lazyShow() {
    if (!visibleToUser) {
      visibleToUser = true;
      //可见
      onVisible();
    }
  }

  private void lazyHide() {
    if (visibleToUser) {
      visibleToUser = false;
      //不可见
      onInvisible();
    }
  }


  /**
   * 可见
   */
  protected void onVisible() {
    // Subclasses override this hook; the base version only resets the flag set through
    // setNeedLoad.
    if (needLoad) {
      clearNeedLoad();
    }
  }

  /**
   * 不可见
   */
  protected void onInvisible() {
    NetworkClient.getInstance().cancel(this);
  }

  protected void clearNeedLoad() {
    needLoad = false;
  }

  protected void showLoading() {
    StatusBarUtil.applyDarkStatusIcon(getActivity());
  }

  protected void hideLoading() {
    StatusBarUtil.clearDarkStatusIcon(getActivity());
  }

  /**
   * 延迟加载开关，需要自行设置。
   *
   * @param need true
   */
  public void setNeedLoad(boolean need) {
    needLoad = need;
  }
}
