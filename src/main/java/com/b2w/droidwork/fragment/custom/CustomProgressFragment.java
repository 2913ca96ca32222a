package com.b2w.droidwork.fragment.custom;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.b2w.droidwork.IdentifierUtils;
import com.trello.rxlifecycle.components.support.RxFragment;

import rx.Observer;

/**
 * Fragment that switches between a progress indicator, its content and an empty view, all inside
 * the shell layout fragment_progress (progress_container, content_container, empty).
 * Subclasses keep their content in mView and hand it over with setContentView; the fragment is
 * also the rx Observer of the data it loads in loadData.
 */
public abstract class CustomProgressFragment<T> extends RxFragment implements Observer<T> {

    protected View mView;
    protected IdentifierUtils mIdentifierUtils;

    private View mProgressContainer;
    private ViewGroup mContentContainer;
    private ViewGroup mEmptyContainer;
    private View mContentView;
    private View mEmptyView;
    private boolean mContentShown;
    private boolean mIsContentEmpty;
    private boolean mViewDestroyed;

    /**
     * Loads the data shown by the fragment. The retry of the refresh view calls it again.
     */
    public abstract void loadData();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mIdentifierUtils = IdentifierUtils.getInstance(activity);
    }

    /**
     * Returns the progress shell. mView is left to the subclass, which holds its content there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(mIdentifierUtils.getLayoutByIdentifier("fragment_progress"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureContent();
    }

    @Override
    public void onDestroyView() {
        mContentShown = false;
        mIsContentEmpty = false;
        mProgressContainer = mContentContainer = mEmptyContainer = null;
        mContentView = mEmptyView = null;
        mViewDestroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onNext(T t) {
    }

    /**
     * The load ended: the content replaces the progress indicator.
     */
    @Override
    public void onCompleted() {
        if (isAdded()) {
            setContentShown(true);
        }
    }

    /**
     * The load failed: the empty view (e.g. the no-connection view) is shown in place of the
     * content.
     */
    @Override
    public void onError(Throwable error) {
        Log.e(getScreenName(), "Error loading data", error);
        if (isAdded()) {
            setContentEmpty(true);
            setContentShown(true);
        }
    }

    public String getScreenName() {
        return getClass().getSimpleName();
    }

    /**
     * The view shown when there is nothing to show. Subclasses give their own "no result" view.
     */
    public View getEmptyViewResource() {
        return createRefreshEmptyView();
    }

    public View getContentContainer() {
        ensureContent();
        return mContentContainer;
    }

    /**
     * Puts the view in the content container, in place of the previous content view.
     */
    public void setContentView(View view) {
        if (!ensureContent()) {
            return;
        }
        if (view == null) {
            throw new IllegalArgumentException("Content view can't be null");
        }
        if (mContentView != view) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            int index = mContentView == null ? -1 : mContentContainer.indexOfChild(mContentView);
            if (index < 0) {
                mContentContainer.addView(view);
            } else {
                mContentContainer.removeView(mContentView);
                mContentContainer.addView(view, index);
            }
        }
        mContentView = view;
        if (mIsContentEmpty) {
            mContentView.setVisibility(View.GONE);
        }
    }

    public void setEmptyView(View view) {
        if (!ensureContent()) {
            return;
        }
        if (mEmptyView != null) {
            mEmptyContainer.removeView(mEmptyView);
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mEmptyView = view;
        mEmptyContainer.addView(view);
    }

    /**
     * Inflates the layout as the empty view. A refresh_textview in it retries the load.
     */
    public void setEmptyView(Context context, int layoutRes) {
        if (!ensureContent()) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(layoutRes, mEmptyContainer, false);
        setRefreshListener(view);
        setEmptyView(view);
    }

    /**
     * The no-connection view whose refresh_textview shows the progress again and calls loadData.
     */
    public View createRefreshEmptyView() {
        View view = LayoutInflater.from(getActivity()).inflate(mIdentifierUtils.getLayoutByIdentifier("fragment_no_connection"), (ViewGroup) getContentContainer(), false);
        setRefreshListener(view);
        return view;
    }

    private void setRefreshListener(View view) {
        View refresh = view.findViewById(mIdentifierUtils.getItemIdByIdentifier("refresh_textview"));
        if (refresh != null) {
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setContentEmpty(false);
                    setContentShown(false);
                    loadData();
                }
            });
        }
    }

    public boolean hasNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void setContentShown(boolean shown) {
        setContentShown(shown, true);
    }

    public void setContentShownNoAnimation(boolean shown) {
        setContentShown(shown, false);
    }

    private void setContentShown(boolean shown, boolean animate) {
        if (!ensureContent() || mContentShown == shown) {
            return;
        }
        mContentShown = shown;
        View shownView = shown ? mContentContainer : mProgressContainer;
        View hiddenView = shown ? mProgressContainer : mContentContainer;
        if (animate) {
            hiddenView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            shownView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        } else {
            hiddenView.clearAnimation();
            shownView.clearAnimation();
        }
        hiddenView.setVisibility(View.GONE);
        shownView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the empty view in place of the content view, or the content again.
     */
    public void setContentEmpty(boolean isEmpty) {
        if (!ensureContent()) {
            return;
        }
        if (isEmpty && mEmptyView == null) {
            setEmptyView(getEmptyViewResource());
        }
        mEmptyContainer.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        if (mContentView != null) {
            mContentView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
        mIsContentEmpty = isEmpty;
    }

    /**
     * Finds the shell's containers in the fragment's view; false once that view is destroyed (a load may
     * end after it), and the content calls then do nothing.
     */
    private boolean ensureContent() {
        if (mContentContainer != null && mProgressContainer != null) {
            return true;
        }
        View root = getView();
        if (root == null && mViewDestroyed) {
            return false;
        }
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        mProgressContainer = root.findViewById(mIdentifierUtils.getItemIdByIdentifier("progress_container"));
        mContentContainer = (ViewGroup) root.findViewById(mIdentifierUtils.getItemIdByIdentifier("content_container"));
        mEmptyContainer = (ViewGroup) root.findViewById(mIdentifierUtils.getItemIdByIdentifier("empty"));
        mEmptyContainer.setVisibility(View.GONE);
        // The progress is shown until a subclass shows its content.
        mContentShown = true;
        setContentShown(false, false);
        return true;
    }
}
