/*
 * Shows the type-1 games as tappable rows, highlights the one whose package name matches the
 * stored choice, and hosts the shared archive panel. Tapping a row stores that game's package name
 * and calls refreshGames, which rebuilds the rows, updates the caption and refreshes the archive
 * panel for the new choice. The start button opens AdLoopActivity. refreshGames uses the views
 * found in onCreateView, so it first runs from onViewCreated.
 */
package com.ixtatec.assistant.sdk.biz.basemainstart;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatec.assistant.AgreementPrefs;
import com.ixtatec.assistant.ArchivePanel;
import com.ixtatec.assistant.sdk.BaseFragment;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.ad.AdLoopActivity;

import java.util.List;

/**
 * 启动器: the games to pick from, the selected game, its start button and its save archives.
 */
public class StarterFragment extends BaseFragment {
    private LinearLayout gameContainer;
    private TextView selectedGameText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.starter_fragment, container, false);
        // These fields are read by refreshGames, so it must not run before onCreateView has set
        // them.
        gameContainer = (LinearLayout) view.findViewById(R.id.ll_starter_games);
        selectedGameText = (TextView) view.findViewById(R.id.tv_starter_selected);
        view.findViewById(R.id.tv_starter_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AdLoopActivity launches the selected game and shows the launch ads on return.
                startActivity(new Intent(getActivity(), AdLoopActivity.class));
            }
        });
        // The archive panel is one shared instance, attached here to this fragment's frame before
        // refreshGames asks it to refresh.
        ArchivePanel.getInstance().setup((FrameLayout) view.findViewById(R.id.fl_starter_archive), true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshGames();
    }

    /**
     * Redraws the games and the selected one, and switches the archive panel to that game.
     */
    public void refreshGames() {
        String selected = AgreementPrefs.getGamePkgName();
        // The stored package name is shown as a fallback. A matching row replaces it with the
        // game's name, so a package that matches no listed game shows as its raw name.
        selectedGameText.setText(selected);
        // Clearing first makes each call a full rebuild instead of appending duplicate rows.
        gameContainer.removeAllViews();
        List<GameResourceInfo> games = GameResourceProvider.getGamesByType(1);
        for (final GameResourceInfo info : games) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.main_tab_new_game_item, gameContainer, false);
            ((TextView) itemView.findViewById(R.id.txtId_game_name)).setText(info.getGameName());
            // A row is marked only when its package name equals the stored one. TextUtils.equals
            // also treats two nulls as equal.
            itemView.setSelected(TextUtils.equals(info.getGamePkgName(), selected));
            if (itemView.isSelected()) {
                selectedGameText.setText(info.getGameName());
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AgreementPrefs.setGamePkgName(info.getGamePkgName());
                    // Rebuilding after saving re-reads the preference, so the highlight, the
                    // caption and the archive panel follow the new choice.
                    refreshGames();
                }
            });
            gameContainer.addView(itemView);
        }
        // This runs after the rows are built, so the panel switches to the game that is stored
        // now.
        ArchivePanel.getInstance().refresh(true);
    }
}
