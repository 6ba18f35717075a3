/*
 * Drives AdGridAdapter on a 3x3 GridLayoutManager under Robolectric. It builds nine AdItems from a
 * next-position table, with the centre cell of type 2 and no ad and the others of type 1. It then
 * advances the main looper in 50 ms steps to follow which cell is lit, and calls receive before
 * each step to check that nothing is selected while the light is still moving.
 */
package com.ixtatec.assistant;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.*;
import android.view.View;

import com.boxx.pz.help.k9.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdGridAdapterTest {

    /**
     * Returns the adapter position of the first child whose ColorDrawable background matches
     * R.color.db, or -1 when none does. This assumes every cell's background is a ColorDrawable.
     */
    static int lit(RecyclerView rv) {
        int red = rv.getResources().getColor(R.color.db);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View cell = rv.getChildAt(i);
            if (((ColorDrawable) cell.getBackground()).getColor() == red) {
                return rv.getChildAdapterPosition(cell);
            }
        }
        return -1;
    }

    /** The 3x3 grid as WelcomeActivity builds it: the light goes clockwise round the centre, a step each 50 ms for 450 ms. */
    @Test
    public void lightWalksTheRingStopsAndReceivesNothingBefore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // next[i] is the cell after i: 0→1→2→5→8→7→6→3→0 walks the outer ring, and the centre 4
        // has -1.
        int[] next = {1, 2, 5, 0, -1, 8, 3, 6, 7};
        List<AdItem> items = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            AdLoader.AdData ad = JsonParser.fromJson("{title:'ad" + i + "',clickUrl:'http://x/" + i + "'}", AdLoader.AdData.class);
            items.add(new AdItem(i == 4 ? 2 : 1, i == 4 ? null : ad, next[i]));
        }
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new GridLayoutManager(activity, 3));
        AdGridAdapter adapter = new AdGridAdapter(items, activity.getApplicationContext(), 450, rv, 50, 1);
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        // Lets layout run, after which cell 0 is lit before any step.
        ShadowLooper.idleMainLooper();
        assertEquals(0, lit(rv));

        List<Integer> path = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            assertEquals(-1, adapter.selectedPosition);
            adapter.receive(rv);
            ShadowLooper.idleMainLooper(50, MILLISECONDS);
            path.add(lit(rv));
        }
        // Nine 50 ms steps go once round the eight ring cells and land on 1 again, matching the
        // 450 ms run.
        assertEquals(Arrays.asList(1, 2, 5, 8, 7, 6, 3, 0, 1), path);
        assertEquals(1, adapter.selectedPosition);
        // No pending message 0 means the stepping has stopped, and no started activity means
        // landing on a cell does not open its ad.
        assertFalse(adapter.handler.hasMessages(0));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        // After refresh the selection is -1 again. Two 50 ms steps on from cell 1 along the ring
        // (1→2→5) then stop on 5.
        adapter.randomOffset = 100;
        adapter.refresh();
        assertEquals(-1, adapter.selectedPosition);
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        assertEquals(5, adapter.selectedPosition);
        assertEquals(5, lit(rv));
    }
}
