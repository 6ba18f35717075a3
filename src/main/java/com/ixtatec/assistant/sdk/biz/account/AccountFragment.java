package com.ixtatec.assistant.sdk.biz.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.BaseFragment;
import com.ixtatec.assistant.sdk.biz.account.manager.AppUserConfig;

/**
 * 我的：the logged-in user, or 未登录. Read again each time the page is shown, as the login may
 * come after the page was built.
 */
public class AccountFragment extends BaseFragment {

    private TextView userView;

    public static AccountFragment newInstance(Bundle args) {
        AccountFragment fragment = new AccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        userView = new TextView(getContext());
        userView.setPadding(40, 40, 40, 40);
        return userView;
    }

    @Override
    public void lazyLoad() {
        AppUserConfig user = AppUserConfig.getInstance();
        userView.setText(user.isAppIsLogin() ? "用户：" + user.getNickName() + "（ID " + user.getUserId() + "）" : "未登录");
    }
}
