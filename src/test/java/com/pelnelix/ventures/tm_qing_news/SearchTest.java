/*
 * Opens the search screen from the home tab's search button and runs two searches on that same
 * screen, one that matches seeded titles and one that matches none. Each search is checked through
 * the result list and the empty view.
 */
package com.pelnelix.ventures.tm_qing_news;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsSearchActivity;

import org.junit.Test;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Searching the news by a keyword from the home's search box. */
public class SearchTest extends NewsTestBase {

    /**
     * Sets the keyword and fires the keyboard's search action on the box, which is what starts a
     * search; no button is clicked.
     */
    private static void search(TMNewsSearchActivity screen, String key) {
        EditText box = screen.findViewById(R.id.search_et);
        box.setText(key);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void aKeywordListsTheNewsWhoseTitlesHoldItAndNoneSaysSo() throws Exception {
        BottomNavigationActivity main = main();
        home(main).getView().findViewById(R.id.search).performClick();
        // follow returns the screen that main started from the search click.
        TMNewsSearchActivity screen = (TMNewsSearchActivity) follow(main);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        search(screen, "湖区");
        waitFor("the results", () -> list.getAdapter().getItemCount() > 0);
        List<?> items = ((MultiTypeAdapter) list.getAdapter()).getItems();
        // Four seeded items hold the keyword in their title, and each result is checked for it.
        assertEquals(4, items.size());
        for (Object item : items) assertTrue(((Information) item).informationTitle.contains("湖区"));
        assertEquals(View.GONE, screen.findViewById(R.id.search_empty).getVisibility());

        // A keyword that no title holds empties the list and shows the empty view; the cancel
        // button then finishes the screen.
        search(screen, "没有这个词");
        waitFor("no results", () -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_empty).getVisibility());
        screen.findViewById(R.id.search_cancel).performClick();
        assertTrue(screen.isFinishing());
    }
}
