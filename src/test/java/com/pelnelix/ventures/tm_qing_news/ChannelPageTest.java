/*
 * Exercises the news channel pages built from the mock server's plates and news_items. It covers
 * how a refresh turns plates into rows and how load-more pages through a plate at each channel's
 * own size until a no-more footer. It also covers the more list of one plate, the service grid's
 * paging, how a label span is drawn, and the screen an item opens by its type. Pages are found
 * among the home fragment's children by their plate_id argument, and rows are read through the
 * MultiTypeAdapter. Waits poll until the SmartRefreshLayout is back to RefreshState.None. Some
 * tests edit the served state or stop the server mid-test to force empty and failed answers.
 */
package com.pelnelix.ventures.tm_qing_news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsTitle;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsListMoreActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsPageFragment;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsPhotosActivity;
import com.pelnelix.ventures.tm_qing_news.viewbinder.DiscoverViewBinder;
import com.pelnelix.ventures.tm_qing_news.web.H5Activity;
import com.pelnelix.ventures.tm_qing_news.widget.label.Label;
import com.pelnelix.ventures.tm_qing_news.widget.label.LabelDrawable;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.Test;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A channel page's rows and paging, the "more" list, and opening an item by its type. */
public class ChannelPageTest extends NewsTestBase {

    private static TMNewsPageFragment firstPage(BottomNavigationActivity main) {
        // Channel 1 is the page of the first tab.
        return page(main, 1);
    }

    private static TMNewsPageFragment page(BottomNavigationActivity main, int channel) {
        // Searches only the fragments the home has attached; if no page carries the channel, the
        // test fails with an AssertionError naming it.
        for (Fragment f : home(main).getChildFragmentManager().getFragments()) {
            if (f instanceof TMNewsPageFragment && f.getArguments().getInt("plate_id") == channel) return (TMNewsPageFragment) f;
        }
        throw new AssertionError("no page for channel " + channel);
    }

    private static long count(List<?> items, Class<?> type) {
        // Counts with isInstance, so subclasses count too; only the Information rows, not the
        // plates or the title, make up the 4, 8 and 10 checked below.
        return items.stream().filter(type::isInstance).count();
    }

    private static String footer(SmartRefreshLayout layout) {
        // Takes the layout's last child as the footer and reads its text; a last child that is not
        // a TextView throws ClassCastException.
        return ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void aRefreshBuildsRowsFromThePlatesAndLoadMoreAddsPagesUntilTheLast() throws Exception {
        BottomNavigationActivity main = main();
        TMNewsPageFragment page = firstPage(main);
        SmartRefreshLayout layout = (SmartRefreshLayout) page.getView();
        RecyclerView list = layout.findViewById(R.id.recycler_view);
        MultiTypeAdapter adapter = (MultiTypeAdapter) list.getAdapter();
        // Needs both rows and a finished refresh before the counts below are read.
        waitFor("the rows", () -> adapter.getItemCount() > 0 && layout.getState() == RefreshState.None);
        List<?> items = adapter.getItems();
        // Rows 0 to 2 are plates and row 3 is the list plate's title. Its Information rows start
        // at 4: the first is drawn with one picture, the next with three, the next with none.
        assertEquals("banner, services, express", 3, count(items, Plates.Plate.class));
        assertEquals("a header over the list plate", "要闻", ((NewsTitle) items.get(3)).titleName);
        assertEquals("the list plate's first page of 4", 4, count(items, Information.class));
        assertNotNull("banner", row(list, 0).findViewById(R.id.banner_vp));
        assertEquals("six services take two rows", 6, ((RecyclerView) row(list, 1).findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertNotNull("express", row(list, 2).findViewById(R.id.news_more));
        assertNotNull("one picture", row(list, 4).findViewById(R.id.news_thumbnail));
        assertNotNull("three pictures", row(list, 5).findViewById(R.id.frame3_iv));
        View plain = row(list, 6);
        assertTrue("no picture", plain.findViewById(R.id.news_thumbnail) == null && plain.findViewById(R.id.frame1_iv) == null);
        // autoLoadMore returns true when a load starts. At 4 items a page, the plate's 10 items
        // arrive as 4, then 8, then 10, after which it returns false and the footer shows the
        // no-more text.
        assertTrue(layout.autoLoadMore());
        waitFor("page 2", () -> count(adapter.getItems(), Information.class) == 8 && layout.getState() == RefreshState.None);
        // Lets 300 ms pass after page 2 before asking for page 3.
        idleFor(300);
        assertTrue(layout.autoLoadMore());
        waitFor("the last page", () -> count(adapter.getItems(), Information.class) == 10);
        assertEquals("没有更多数据了", footer(layout));
        assertFalse(layout.autoLoadMore());
    }

    @Test
    public void eachChannelLoadsMoreAtItsOwnPageSize() throws Exception {
        BottomNavigationActivity main = main();
        ViewPager pager = home(main).getView().findViewById(R.id.news_view_pager);
        SmartRefreshLayout local = (SmartRefreshLayout) page(main, 2).getView();
        SmartRefreshLayout government = (SmartRefreshLayout) page(main, 3).getView();
        MultiTypeAdapter adapter = (MultiTypeAdapter) ((RecyclerView) local.findViewById(R.id.recycler_view)).getAdapter();
        RecyclerView.Adapter<?> governmentRows = ((RecyclerView) government.findViewById(R.id.recycler_view)).getAdapter();
        // The channels are visited in turn through the pager; 本地 loads 5 a page and 政务 10.
        pager.setCurrentItem(1);
        waitFor("本地's first 5", () -> count(adapter.getItems(), Information.class) == 5 && local.getState() == RefreshState.None);
        pager.setCurrentItem(2);
        waitFor("政务's rows, at 10 a page", () -> governmentRows.getItemCount() > 0 && government.getState() == RefreshState.None);
        // Back on 本地, one load-more adds exactly its own page size: 5 + 5 = 10, not 5 + 10.
        pager.setCurrentItem(1);
        assertTrue(local.autoLoadMore());
        waitFor("本地's page 2", () -> count(adapter.getItems(), Information.class) > 5 && local.getState() == RefreshState.None);
        assertEquals("rows 6 to 10 follow the first 5", 10, count(adapter.getItems(), Information.class));
    }

    @Test
    public void aChannelWithoutPlatesEndsItsRefreshWithNothingMoreToLoad() {
        // Channel 9 has no plates, so its refresh ends with the no-more footer.
        TMNewsNavigateActivity.navigate2News(host(), 9, "体育");
        Activity channel = opened(TMNewsNavigateActivity.class);
        SmartRefreshLayout layout = (SmartRefreshLayout) ((TMNewsNavigateActivity) channel).getSupportFragmentManager()
                .findFragmentById(R.id.content_ll).getView();
        waitFor("the refresh's end", () -> layout.getState() == RefreshState.None);
        assertEquals("没有更多数据了", footer(layout));
    }

    @Test
    public void theMoreListPagesAPlateAndEndsEmptyAndFailedRefreshes() throws Exception {
        BottomNavigationActivity main = main();
        RecyclerView list = firstPage(main).getView().findViewById(R.id.recycler_view);
        waitFor("the rows", () -> list.getAdapter().getItemCount() > 3);
        // Row 3 is the list plate's title; its more link opens the more list for that plate.
        row(list, 3).findViewById(R.id.news_group_more).performClick();
        TMNewsListMoreActivity more = (TMNewsListMoreActivity) follow(main);
        assertEquals("要闻", ((TextView) more.findViewById(R.id.title)).getText().toString());
        SmartRefreshLayout layout = more.findViewById(R.id.refreshLayout);
        RecyclerView rows = more.findViewById(R.id.recycler_view);
        // All 10 of the plate's items arrive at once, and the footer shows there is nothing more.
        waitFor("ten rows, the whole plate", () -> rows.getAdapter().getItemCount() == 10 && layout.getState() == RefreshState.None);
        assertEquals("没有更多数据了", footer(layout));

        // Plate 999 has no items; the test only needs its refresh to end.
        Intent empty = new Intent(app, TMNewsListMoreActivity.class).putExtra("plate_id", 999);
        SmartRefreshLayout emptyLayout = launch(TMNewsListMoreActivity.class, empty).findViewById(R.id.refreshLayout);
        waitFor("the empty refresh's end", () -> emptyLayout.getState() == RefreshState.None);

        // With the server stopped, the same request fails and the refresh must still end; the
        // server stays down for the rest of this test.
        server.stop();
        SmartRefreshLayout failed = launch(TMNewsListMoreActivity.class, empty).findViewById(R.id.refreshLayout);
        waitFor("the failed refresh's end", () -> failed.getState() == RefreshState.None);
    }

    @Test
    public void aRefreshOfTheMoreListThatComesBackEmptyClearsItsRows() {
        TMNewsListMoreActivity more = launch(TMNewsListMoreActivity.class,
                new Intent(app, TMNewsListMoreActivity.class).putExtra("plate_id", 21));
        SmartRefreshLayout layout = more.findViewById(R.id.refreshLayout);
        RecyclerView rows = more.findViewById(R.id.recycler_view);
        waitFor("the first page", () -> rows.getAdapter().getItemCount() == 10 && layout.getState() == RefreshState.None);
        // Removes plate 21's items from the served state through the iterator's own remove, so the
        // loop can drop entries while it walks the array.
        for (Iterator<JsonElement> it = server.state().getAsJsonArray("news_items").iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get("plate_id").getAsInt() == 21) it.remove();
        }
        // A new refresh that returns nothing must clear the 10 rows rather than keep them.
        assertTrue(layout.autoRefresh());
        waitFor("the refresh's end", () -> layout.getState() == RefreshState.None);
        assertEquals("the plate's items are gone", 0, rows.getAdapter().getItemCount());
    }

    @Test
    public void aServiceGridCountsItsPagesByItsOwnRowsAndColumns() {
        // Fetches channel 1's index list straight from the API, blocking, and takes its plate at
        // index 1, the services.
        Plates.Plate services = Api.getInstance().service.getIndexList(1, 0).blockingFirst().plateList.get(1);
        assertEquals(6, services.serviceLists.size());
        RecyclerView list = new RecyclerView(host());
        list.setLayoutManager(new LinearLayoutManager(host()));
        MultiTypeAdapter adapter = new MultiTypeAdapter(new Items(Collections.singletonList(services)));
        // The binder gets 1 row of 4 columns, so six services fill 4 + 2 across ceil(6 / 4) = 2
        // pages and the page indicator shows.
        adapter.register(Plates.Plate.class, new DiscoverViewBinder(1, 4));
        list.setAdapter(adapter);
        host().setContentView(list);
        assertEquals("six services four to a page take two pages", View.VISIBLE,
                row(list, 0).findViewById(R.id.magic_indicator).getVisibility());
    }

    @Test
    public void aLabelInsideALineIsFramedWhereItStands() {
        // The label spans characters 2 to 4, the second half of the line.
        SpannableString text = new SpannableString("要闻置顶");
        Label label = new Label(new LabelDrawable());
        label.setColor(Color.RED);
        label.setStrokeWidth(4);
        text.setSpan(label, 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView title = new TextView(host());
        title.setText(text);
        // Uses an exact 600 px width and an unbounded height, so the line is laid out at its own
        // height before it is drawn.
        title.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        title.layout(0, 0, 600, title.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(600, title.getHeight(), Bitmap.Config.ARGB_8888);
        title.draw(new Canvas(bitmap));
        // The x where character 2 starts splits the bitmap into the part before the label and the
        // part from it on.
        int labelStart = (int) title.getLayout().getPrimaryHorizontal(2);
        int before = 0;
        int after = 0;
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // Counts pixels close to the label's red: red above 200, green below 80.
                if (Color.red(pixel) > 200 && Color.green(pixel) < 80) {
                    if (x < labelStart) before++; else after++;
                }
            }
        }
        // Zero such pixels before labelStart and some after it place the frame at the label's own
        // x.
        assertEquals("no frame before the label", 0, before);
        assertTrue("the frame and the label", after > 0);
    }

    private NavigateUtils.Type tag(int id) {
        // Reads a served news item by information_id and asks NavigateUtils for its tag; null
        // means no tag.
        return NavigateUtils.getNavigateType(new Gson().fromJson(stored("news_items", "information_id", id), Information.class));
    }

    @Test
    public void theRowTagTellsVideosThemesAndPhotoSets() {
        assertEquals("视频", tag(71).name);
        assertEquals("专题", tag(70).name);
        assertEquals("图集", tag(40).name);
        assertEquals("a banner of a photo set", "图集", tag(2).name);
        // Banner 2 takes the tag of its photo set, while an article (20) and a service (5) make
        // getNavigateType return null.
        assertEquals("an article has none", null, tag(20));
        assertEquals("a service has none", null, tag(5));
    }

    private Intent open(Activity from, int id) {
        // Navigates from the given activity and reads away the intent it started, so each call
        // sees only its own.
        Information info = new Gson().fromJson(stored("news_items", "information_id", id), Information.class);
        NavigateUtils.navigate(from, info);
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void anItemOpensByItsType() throws Exception {
        BottomNavigationActivity main = main();
        Intent article = open(main, 20);
        assertEquals(H5Activity.class.getName(), article.getComponent().getClassName());
        assertEquals(stored("news_items", "information_id", 20).get("h5url").getAsString(), article.getStringExtra("LOAD_URL"));
        // Item 29 carries a link of its own, which sets the EXTERNAL extra.
        assertTrue("a link of its own opens as an outside page", open(main, 29).getBooleanExtra("EXTERNAL", false));
        Intent photos = open(main, 40);
        assertEquals(TMNewsPhotosActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(40, photos.getIntExtra("information_id", 0));
        assertEquals(1, open(main, 5).getIntExtra("service_id", 0));
        Intent video = open(main, 71);
        // The video screen is checked by its class name as a string.
        assertEquals("com.pelbelio.news.mobile.live_xm.video.VideoPlayDetailActivity", video.getComponent().getClassName());
        assertEquals(1, video.getIntExtra("video_id", 0));
        // A theme opens as a page whose LOAD_URL contains Themeinformation.
        assertTrue(open(main, 70).getStringExtra("LOAD_URL").contains("Themeinformation"));
        assertEquals("banner of an article", H5Activity.class.getName(), open(main, 1).getComponent().getClassName());
        assertEquals("banner of a photo set", 40, open(main, 2).getIntExtra("information_id", 0));
        assertEquals("banner of a service", 1, open(main, 3).getIntExtra("service_id", 0));

        // The same navigation runs from a tap: row 4, the first Information row, is item 20 and
        // opens its h5url.
        RecyclerView list = firstPage(main).getView().findViewById(R.id.recycler_view);
        waitFor("the rows", () -> list.getAdapter().getItemCount() > 4);
        View first = row(list, 4);
        first.performClick();
        Intent tapped = shadowOf(main).getNextStartedActivity();
        assertEquals(stored("news_items", "information_id", 20).get("h5url").getAsString(), tapped.getStringExtra("LOAD_URL"));
    }
}
