package hlhj.fhp.burst;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.pelnelix.ventures.tm_qing_news.NewsTestBase;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity;

import hlhj.fhp.burst.fragment.BurstFgm;

import org.junit.Test;

/** The news service that names the tips feed (service 7) opens it; the news module keeps its first server. */
public class BurstServiceTest extends NewsTestBase {

    @Test
    public void theNewsServiceNamingTheFeedOpensIt() {
        Activity from = launch(Activity.class);
        TMNewsNavigateActivity.navigate2Service(from, 7);
        TMNewsNavigateActivity service = (TMNewsNavigateActivity) follow(from);
        waitFor("the feed", () -> service.getSupportFragmentManager().findFragmentById(
                com.pelnelix.ventures.tm_qing_news.R.id.content_ll) instanceof BurstFgm);
        RecyclerView list = service.findViewById(R.id.recyclerview);
        waitFor("its tips", () -> list.getAdapter().getItemCount() == 4);
    }
}
