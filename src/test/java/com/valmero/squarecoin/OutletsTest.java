/*
 * Covers the category and deal screens that open from tiles on the main screen. openTile clicks a
 * tile and follows the activity it starts; list returns that screen's RecyclerView, while rowText
 * and tapRow from TestSupport read rows and touch them. The tests check outlet rows, the details
 * screen with its rewards, and each tile's TYPE extra, title and theme colour. They also check
 * that a list is cached between openings and refreshed on demand, and how deal mode behaves after
 * the static SubActivity.model is cleared.
 */
package com.valmero.squarecoin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmero.squarecoin.activities.DealsActivity;
import com.valmero.squarecoin.activities.MainActivity;
import com.valmero.squarecoin.activities.OutletDetails;
import com.valmero.squarecoin.activities.SubActivity;
import com.valmero.squarecoins.R;

import org.junit.Before;
import org.junit.Test;

public class OutletsTest extends TestSupport {
    private MainActivity main;

    @Before
    public void signIn() {
        signedInAs("1", "normal");
        main = start(MainActivity.class);
    }

    /**
     * Clicks the tile, then builds the activity the main screen started last, using that same
     * intent.
     */
    private Activity openTile(int tile) throws Exception {
        main.findViewById(tile).performClick();
        return follow(main);
    }

    private static RecyclerView list(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.list_items);
    }

    /**
     * Resolves colorPrimary from the screen's theme; with resolveRefs set to true, value.data
     * holds the colour itself rather than a reference, so it can be compared with getColor.
     */
    private static int primaryColour(Activity screen) {
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void aCategoryListsItsOutletsAndATapOpensTheOutletWithItsRewards() throws Exception {
        Activity restaurants = openTile(R.id.restaurant);
        assertEquals("Restaurant", ((AppCompatActivity) restaurants).getSupportActionBar().getTitle().toString());
        // Outlets arrive from the network thread, so the adapter count is polled until both rows
        // are bound.
        waitFor(() -> list(restaurants).getAdapter().getItemCount() == 2);
        // rowText joins the chosen text views of one row with " | ", so a single string checks
        // both name and address.
        assertEquals("Spice Route | 12 Market Road", rowText(list(restaurants), 0, R.id.name_item, R.id.address_item));
        assertEquals("Green Bowl | 4 Lake View", rowText(list(restaurants), 1, R.id.name_item, R.id.address_item));

        // tapRow sends a down and an up touch at the row's centre, so the row's own click handling
        // runs as it would for a finger.
        tapRow(list(restaurants), 0);
        Activity details = follow(restaurants);
        assertEquals(OutletDetails.class, details.getClass());
        assertEquals("Spice Route", ((TextView) details.findViewById(R.id.name_data)).getText().toString());
        assertEquals("12 Market Road, Indiranagar", ((TextView) details.findViewById(R.id.address_data)).getText().toString());
        assertEquals("South Indian meals and grills.", ((TextView) details.findViewById(R.id.about_data)).getText().toString());
        assertEquals("30", ((TextView) details.findViewById(R.id.point_user)).getText().toString());
        RecyclerView rewards = (RecyclerView) details.findViewById(R.id.data_recycler);
        assertEquals("20 | Free dessert", rowText(rewards, 0, R.id.points_txt, R.id.point_des));
        assertEquals("60 | Meal for two", rowText(rewards, 1, R.id.points_txt, R.id.point_des));
    }

    @Test
    public void eachTileOpensItsCategoryWithItsThemeAndTitle() throws Exception {
        int[] tiles = {R.id.restaurant, R.id.cafe, R.id.retailstore, R.id.saloon, R.id.pub};
        int[] colours = {R.color.restaurant, R.color.cafe, R.color.retail, R.color.spa, R.color.pub};
        String[] titles = {"Restaurant", "Cafe", "Retail Store", "Saloon & Spa", "Pub"};
        for (int i = 0; i < tiles.length; i++) {
            Activity category = openTile(tiles[i]);
            // The TYPE extra is the tile's position plus one: restaurant is "1" and pub is "5";
            // the deal test below expects "6".
            assertEquals(String.valueOf(i + 1), category.getIntent().getStringExtra("TYPE"));
            assertEquals(titles[i], ((AppCompatActivity) category).getSupportActionBar().getTitle().toString());
            // Comparing the resolved colorPrimary with each category's colour resource shows that
            // every screen gets its own theme.
            assertEquals(main.getResources().getColor(colours[i]), primaryColour(category));
        }
    }

    @Test
    public void aSecondOpeningShowsTheCacheAndRefreshOrTryAgainAskTheServer() throws Exception {
        Activity first = openTile(R.id.cafe);
        waitFor(() -> list(first).getAdapter().getItemCount() == 1);
        // One request after the first opening; the second opening must show the same single row
        // without another request.
        assertEquals(1, backend.requests);

        Activity second = openTile(R.id.cafe);
        // idle only runs queued main-thread work and never waits, so a row present at once after
        // it must have come from the cache, not the network.
        idle();
        assertEquals(1, list(second).getAdapter().getItemCount());
        assertEquals(1, backend.requests);

        ((SubActivity) second).onRefresh();
        waitFor(() -> backend.requests == 2);

        // With the server unreachable, the failing refresh must reveal the no-internet view.
        noServer();
        ((SubActivity) second).onRefresh();
        waitFor(() -> second.findViewById(R.id.no_internet).getVisibility() == View.VISIBLE);
        // Pointing the property back at the live backend lets the try-again click succeed, after
        // which the list view is visible again.
        System.setProperty("squarecoin.server", backend.url());
        second.findViewById(R.id.try_again).performClick();
        waitFor(() -> backend.requests == 3);
        assertEquals(View.VISIBLE, second.findViewById(R.id.list_screen).getVisibility());
    }

    @Test
    public void aDealListsItsOutletsInDealModeAndOpensTheirDetails() throws Exception {
        Activity deals = openTile(R.id.deal);
        assertEquals(DealsActivity.class, deals.getClass());
        waitFor(() -> list(deals).getAdapter().getItemCount() == 2);
        assertEquals("Weekend specials", rowText(list(deals), 0, R.id.item_text));
        assertEquals("Happy hours", rowText(list(deals), 1, R.id.item_text));

        tapRow(list(deals), 0);
        Intent next = shadowOf(deals).peekNextStartedActivity();
        assertEquals("6", next.getStringExtra("TYPE"));
        // With the static model cleared before the deal outlets screen is built, that screen must
        // load its outlets itself rather than reuse what the deals screen left behind.
        SubActivity.model = null; // as when Android has recreated the app's process
        Activity dealOutlets = follow(deals);
        idle();
        RecyclerView outlets = list(dealOutlets);
        assertEquals(2, outlets.getAdapter().getItemCount());
        assertEquals("Spice Route | Free dessert", rowText(outlets, 0, R.id.name_item, R.id.text_deals));
        View row = outlets.getLayoutManager().findViewByPosition(1);
        // The second outlet's reward view is gone, and its category picture is checked by the
        // mipmap it was created from.
        assertEquals(View.GONE, row.findViewById(R.id.reward).getVisibility());
        assertEquals(R.mipmap.d_cafe, shadowOf(((ImageView) row.findViewById(R.id.deal_cat)).getDrawable()).getCreatedFromResId());

        tapRow(outlets, 1);
        Activity details = follow(dealOutlets);
        assertEquals("Bean There", ((TextView) details.findViewById(R.id.name_data)).getText().toString());
    }
}
