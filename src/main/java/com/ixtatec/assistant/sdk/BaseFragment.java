package com.ixtatec.assistant.sdk;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Pages of a ViewPager load lazily: lazyLoad and refreshAds run each time the page becomes
 * visible to the user with its view built.
 */
public class BaseFragment extends Fragment {

    public void lazyLoad() {
    }

    public void refreshAds() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            onVisible();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()) {
            onVisible();
        }
    }

    private void onVisible() {
        lazyLoad();
        refreshAds();
    }
}
