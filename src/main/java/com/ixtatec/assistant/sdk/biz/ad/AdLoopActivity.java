/*
 * Splash activity that starts the sandboxed game at once and, when ads are on and not hidden,
 * loads eight ads in the background through a loader. The loader callback turns the ads into a
 * nine-cell list with a special item in the middle. When the user comes back to this activity
 * after the game (onRestart), the list is shown in a three-column grid with skip, receive and
 * ad-free buttons. If no ads were loaded, or ads are off, the activity finishes instead.
 */
package com.ixtatec.assistant.sdk.biz.ad;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatec.assistant.AdGridAdapter;
import com.ixtatec.assistant.AdItem;
import com.ixtatec.assistant.AdLoader;
import com.ixtatec.assistant.AgreementPrefs;
import com.ixtatec.assistant.sandbox.common.LauncherActivity;
import com.ixtatec.assistant.sdk.AdSettings;
import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.ad.view.WaveredImageView;
import com.ixtatec.assistant.sdk.biz.mine.market.MarketActivity;
import com.ixtatec.assistant.sdk.biz.mine.task.AdTaskConfigHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 启动页广告
 */

public class AdLoopActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout adContainer;
    private TextView skipButton;
    private ImageView freeAdButton;
    private ImageView receiveButton;
    private WaveredImageView lampView;
    private RecyclerView adList;
    private View adView;

    private AdGridAdapter adapter;

    /**
     * Asks for eight ads; restarting under the callbacks' hash as the id discards any earlier
     * loader with that id.
     */
    private void loadAds(){
        if(!AdSettings.adEnabled){
            return;
        }

        Bundle args = new Bundle();
        args.putInt("ad_source", 2);
        args.putInt("ad_count", 8);
        args.putInt("ad_position", 1);
        getSupportLoaderManager().restartLoader(loaderCallbacks.hashCode(), args, loaderCallbacks);
    }

    @Override
    public void onClick(View v) {
        if (v == skipButton) {
            finish();
        } else if (v == freeAdButton) {
            // Opens the market and then goes through the same receive path, which may do nothing
            // if its conditions are not met.
            MarketActivity.start(this, new Bundle());
            receiveButton.performClick();
        } else if (v == receiveButton) {
            // Acts only once an adapter exists, its handler has no pending message 0, and an item
            // is selected; otherwise the tap is ignored and the activity stays.
            if((adapter != null) && !adapter.handler.hasMessages(0) && adapter.selectedPosition!=-1){
                adapter.receive(receiveButton);
                finish();
            }
        }
    }

    private List<AdItem> items = null;
    private final LoaderManager.LoaderCallbacks<List<AdLoader.AdData>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<AdLoader.AdData>>() {
        @Override
        public Loader<List<AdLoader.AdData>> onCreateLoader(int id, Bundle args) {
            return new AdLoader(AdLoopActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<List<AdLoader.AdData>> loader, List<AdLoader.AdData> data) {
            onAdsLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<List<AdLoader.AdData>> loader) {
        }

        public void onAdsLoaded(Loader<List<AdLoader.AdData>> loader, List<AdLoader.AdData> data) {
            // Fewer than eight ads leaves items null, so onRestart will finish the activity. Ad i
            // is given grid position positions[i], e.g. data[0] gets 1 and data[4] gets 8.
            if (!isFinishing() && null != data && data.size() >= 8) {
                Integer[] positions = new Integer[]{1, 2, 5, 0, 8, 3, 6, 7};
                items = new ArrayList<>();

                for (int i = 0; i < positions.length; i++) {
                    items.add(new AdItem(1, data.get(i), positions[i]));
                }

                // Inserting at index 4 shifts the rest and makes nine items, so with three columns
                // the type-2 item sits in the centre cell of a 3x3 grid.
                items.add(4, new AdItem(2, null, -1));
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);

        adContainer = (FrameLayout) findViewById(R.id.layId_ad);
        skipButton = (TextView) findViewById(R.id.tv_jump);
        skipButton.setText(R.string.MainStartFragment_start_ing);
        skipButton.setOnClickListener(this);
        skipButton.setVisibility(View.VISIBLE);
        // Starts disabled; it is enabled below when ads are on, and again in onRestart once the
        // grid is shown.
        skipButton.setEnabled(false);

        if (AgreementPrefs.isAgreed(getApplicationContext())) {
            findViewById(R.id.btnId_agree_disclaimer).setVisibility(View.GONE);
            findViewById(R.id.txtId_disclaimer_link).setVisibility(View.GONE);
        }

        adView = View.inflate(getApplicationContext(), R.layout.welcome_ad_layout, null);
        freeAdButton = (ImageView) adView.findViewById(R.id.iv_ad_free);
        lampView = (WaveredImageView) adView.findViewById(R.id.iv_lamp);
        lampView.imageResource(R.drawable.welcome_wavered_lamp_1, R.drawable.welcome_wavered_lamp_2);

        receiveButton = (ImageView) adView.findViewById(R.id.iv_receive);
        receiveButton.setOnClickListener(this);
        freeAdButton.setOnClickListener(this);

        adList = (RecyclerView) adView.findViewById(R.id.rv_ad_layout);
        adList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3, GridLayoutManager.VERTICAL, false));
        adList.setHasFixedSize(true);
        adList.setItemAnimator(new DefaultItemAnimator());

        if(!AdSettings.adEnabled){
            skipButton.setEnabled(false);
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setBackground(null);
        }else{
            skipButton.setEnabled(true);
            skipButton.setBackgroundResource(R.drawable.welcom_jump_shape);

            if(!AdTaskConfigHelper.isAdHidden()){
                loadAds();
            }
        }

        // The game is launched right away, so the ad grid only appears in onRestart, when the user
        // returns to this activity.
        LauncherActivity.launch(this, BoxApplication.getInstance().getSandbox(), AgreementPrefs.getGamePkgName(), "home");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if(!AdSettings.adEnabled){
            finish();
            return;
        }

        if (items != null && items.size() != 0) {
            // Gives a random value from 800 to 1199 for the adapter.
            int adJumpTime = new Random().nextInt(400) + 800;
            adapter = new AdGridAdapter(items, getApplicationContext(), adJumpTime, adList, 50, 1);

            adList.setAdapter(adapter);

            skipButton.setEnabled(true);
            skipButton.setText("跳过");

            // The view is removed first because addView throws if the view already has a parent,
            // which would happen on a second restart.
            adContainer.removeView(adView);
            adContainer.addView(adView);
        } else{
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            ViewGroup.LayoutParams lp = lampView.getLayoutParams();
            // Sizes the lamp to the shorter screen side minus 40dp, keeping a 315:325 ratio; e.g.
            // width 1040 gives height 1040*325/315 = 1073.
            lp.width = Math.min(BoxApplication.screenWidth, BoxApplication.screenHeight) - getResources().getDimensionPixelOffset(R.dimen.dp40);
            lp.height = lp.width * 325/315;
            lampView.setLayoutParams(lp);

            // Scale is the lamp width over 315 (scaled) dp; only when it exceeds 1 is the grid
            // enlarged, to 97% of that factor.
            float scale = lp.width *1.0f/getResources().getDimensionPixelOffset(R.dimen.xxdp315);
            if(scale > 1){
                adList.setScaleX(0.97f * scale);
                adList.setScaleY(0.97f * scale);
            }
        }
    }
}
