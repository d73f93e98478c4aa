/*
 * Drives the news home screen from the main activity. The test taps the 服务 tab in the magic
 * indicator, waits for a cell showing 爆料, and clicks that cell's clickable ancestor. It then
 * follows the started navigate activity until a BurstFgm fills its content container and the
 * fragment's list reaches four adapter items.
 */
package hlhj.fhp.burst;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.tm_qing_news.NewsTestBase;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity;

import hlhj.fhp.burst.fragment.BurstFgm;

import org.junit.Test;

/** The news service that names the tips feed (service 7, in the 服务 channel's grid) opens it. */
public class BurstServiceTest extends NewsTestBase {

    @Test
    public void theNewsServiceNamingTheFeedOpensIt() throws Exception {
        BottomNavigationActivity main = main();
        View news = home(main).getView();
        withText(news.findViewById(com.pelnelix.ventures.tm_qing_news.R.id.magic_indicator), "服务").performClick();
        waitFor("the 爆料 service", () -> withText(news, "爆料") != null);
        View cell = withText(news, "爆料");
        while (!cell.hasOnClickListeners()) cell = (View) cell.getParent();
        cell.performClick();
        TMNewsNavigateActivity service = (TMNewsNavigateActivity) follow(main);
        waitFor("the feed", () -> service.getSupportFragmentManager().findFragmentById(
                com.pelnelix.ventures.tm_qing_news.R.id.content_ll) instanceof BurstFgm);
        RecyclerView list = service.findViewById(R.id.recyclerview);
        // Four items are the header row plus the three seeded tips.
        waitFor("its tips", () -> list.getAdapter().getItemCount() == 4);
    }
}
