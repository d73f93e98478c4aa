/*
 * Tests posting a tip on ToBurstAty, reached from the feed through my tips while signed in. choose
 * taps the grid's last cell and picks a source in the chooser dialog. pick answers the content
 * picker with file Uris in ClipData. commit sets the text, taps commit and waits for a given
 * toast. Results are checked against the newest entry in the server's bursts array, and uploads
 * are fetched back over HTTP and compared byte for byte. In these tests the grid count is the
 * picked media plus the trailing add cell.
 */
package hlhj.fhp.burst;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;

import hlhj.fhp.burst.activitys.CameraAty;
import hlhj.fhp.burst.activitys.ToBurstAty;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Posting a tip: its text, the pictures, video or camera shot picked for it, and the commit. */
public class ToBurstTest extends BurstTestBase {
    /**
     * Plain text bytes are enough because the tests only compare what the server stores with what
     * was picked.
     */
    private static final byte[] VIDEO = "a short video".getBytes();

    /** "Post a tip", reached from the feed through my tips, signed in. */
    private ToBurstAty post() {
        logIn();
        Activity tips = feed();
        row(list(tips), 0).findViewById(R.id.btGoBurst).performClick();
        Activity mine = follow(tips);
        waitForRows(list(mine), 2);
        row(list(mine), 0).findViewById(R.id.btGoBurst).performClick();
        ToBurstAty post = (ToBurstAty) follow(mine);
        // The screen fetches the video upload address after opening, and waiting for it keeps
        // later video steps from racing that request.
        waitFor("the video upload address", () -> !post.getQnUrl().isEmpty());
        return post;
    }

    /** Taps the grid's add cell and picks a source in the chooser. */
    private void choose(ToBurstAty post, int source) {
        RecyclerView grid = list(post);
        // The last grid item is the add cell.
        row(grid, grid.getAdapter().getItemCount() - 1).findViewById(R.id.itemImg).performClick();
        idle();
        // The idle before this lookup lets the dialog fragment's transaction commit so the
        // "choose" tag can be found.
        DialogFragment chooser = (DialogFragment) ((FragmentActivity) post).getSupportFragmentManager().findFragmentByTag("choose");
        chooser.getDialog().findViewById(source).performClick();
        idle();
    }

    /** Answers the picker the activity started with these files. */
    private void pick(Activity post, File... files) {
        Intent picker = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Every pick, even a single file, travels as ClipData: the first Uri seeds the clip and
        // the others are added after it.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(post).receiveResult(picker, Activity.RESULT_OK, result);
    }

    private File file(String name, byte[] bytes) throws Exception {
        File f = new File(app.getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    private File picture(String name) throws Exception {
        // Copies a fixture image into the cache so the picker hands back a file Uri the app can
        // read.
        return file(name, Files.readAllBytes(Paths.get("stubs/server/data/img/" + name)));
    }

    private void commit(ToBurstAty post, String text, String toast) {
        ((EditText) post.findViewById(R.id.etContent)).setText(text);
        post.findViewById(R.id.btCommit).performClick();
        // The toast is awaited, not asserted at once, because the commit finishes asynchronously.
        waitFor(toast, () -> toast.equals(toast()));
    }

    private JsonObject newest() {
        return state("bursts").get(state("bursts").size() - 1).getAsJsonObject();
    }

    private byte[] served(String path) throws Exception {
        // Relative source paths are resolved against the server's base URL, while absolute http
        // URLs are used as they are.
        try (InputStream in = new URL(path.startsWith("http") ? path : server.baseUrl() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void theCounterFollowsTheTextAndOver300IsRefused() {
        ToBurstAty post = post();
        ((EditText) post.findViewById(R.id.etContent)).setText("12345");
        // The counter shows the text length over the 300 limit, so five characters read 5/300字.
        assertEquals("5/300字", text(post.getWindow().getDecorView(), R.id.tvNum));
        char[] long301 = new char[301];
        Arrays.fill(long301, '字');
        commit(post, new String(long301), "字数超过限制");
        // Three is the seeded count, so the refused post added nothing.
        assertEquals(3, state("bursts").size());
    }

    @Test
    public void aTextTipIsPostedAndTheScreenCloses() {
        ToBurstAty post = post();
        commit(post, "桥头的路面修好了", "爆料成功");
        assertEquals("桥头的路面修好了", newest().get("content").getAsString());
        assertEquals(0, newest().get("source_type").getAsInt());
        assertTrue(post.isFinishing());
    }

    @Test
    public void aRefusedPostShowsTheError() {
        ToBurstAty post = post();
        // Clearing the saved token makes the server refuse the post, which shows the 错误！ toast.
        com.pelnelix.ventures.bean.utils.TMSharedPUtil.saveTMToken(app, "");
        commit(post, "桥头的路面修好了", "错误！");
        assertEquals(3, state("bursts").size());
    }

    @Test
    public void picturesFromThePickerAreUploadedAndPostedAndARemovedOneIsLeftOut() throws Exception {
        ToBurstAty post = post();
        choose(post, R.id.btImg);
        pick(post, picture("burst_pic1.png"), picture("burst_pic2.png"), picture("burst_banner1.png"));
        assertEquals(4, list(post).getAdapter().getItemCount());
        // Removing row 0 drops burst_pic1: three pictures plus the add cell (4) become 3, and
        // burst_pic2 becomes the first stored source.
        row(list(post), 0).findViewById(R.id.btDelet).performClick();
        assertEquals(3, list(post).getAdapter().getItemCount());
        commit(post, "两张图", "爆料成功");
        JsonObject tip = newest();
        assertEquals(1, tip.get("source_type").getAsInt());
        assertEquals(2, tip.getAsJsonArray("source").size());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/img/burst_pic2.png")),
                served(tip.getAsJsonArray("source").get(0).getAsString()));
    }

    @Test
    public void aTipWhosePicturesAreAllRemovedIsPostedAsText() throws Exception {
        ToBurstAty post = post();
        choose(post, R.id.btImg);
        pick(post, picture("burst_pic1.png"));
        row(list(post), 0).findViewById(R.id.btDelet).performClick();
        commit(post, "只有文字", "爆料成功");
        // With no pictures left, the tip is stored as type 0, text only.
        assertEquals(0, newest().get("source_type").getAsInt());
    }

    @Test
    public void aVideoIsUploadedWithItsCoverAndPosted() throws Exception {
        ToBurstAty post = post();
        choose(post, R.id.btVideo);
        pick(post, file("clip.mp4", VIDEO));
        assertEquals(2, list(post).getAdapter().getItemCount());
        // The play icon marks the cell as a video.
        assertEquals(android.view.View.VISIBLE, row(list(post), 0).findViewById(R.id.ig_play).getVisibility());
        commit(post, "一段视频", "发布成功");
        JsonObject tip = newest();
        assertEquals(2, tip.get("source_type").getAsInt());
        assertArrayEquals(VIDEO, served(tip.getAsJsonArray("source").get(0).getAsString()));
        // The cover is uploaded too, so video_thumb holds an /uploads/ path.
        assertTrue(tip.get("video_thumb").getAsString().startsWith("/uploads/"));
    }

    @Test
    public void aVideoPostThatFailsTakesTheDialogDownAndKeepsTheScreen() throws Exception {
        ToBurstAty post = post();
        choose(post, R.id.btVideo);
        pick(post, file("clip.mp4", VIDEO));
        // The server stops after the pick, so the commit fails; the dialog must close and the
        // screen must stay open.
        server.stop();
        commit(post, "一段视频", "发布失败");
        waitForTheLoadingDialogToGo();
        assertFalse(post.isFinishing());
    }

    @Test
    public void aRemovedVideoLeavesRoomForPictures() throws Exception {
        ToBurstAty post = post();
        choose(post, R.id.btVideo);
        pick(post, file("clip.mp4", VIDEO));
        row(list(post), 0).findViewById(R.id.btDelet).performClick();
        // Removing the video leaves only the add cell, and pictures are then accepted again.
        assertEquals(1, list(post).getAdapter().getItemCount());
        choose(post, R.id.btImg);
        pick(post, picture("burst_pic1.png"));
        assertEquals(2, list(post).getAdapter().getItemCount());
    }

    @Test
    public void aCameraPhotoIsPostedAsAPicture() throws Exception {
        ToBurstAty post = post();
        choose(post, R.id.btShoot);
        // Peeking leaves the intent queued for follow, and the same intent is needed later to
        // deliver the camera's result.
        Intent toCamera = shadowOf(post).peekNextStartedActivity();
        CameraAty camera = (CameraAty) follow(post);
        camera.findViewById(R.id.btPhoto).performClick();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Writes fixture bytes to the EXTRA_OUTPUT Uri, as a camera app would, before returning
        // RESULT_OK with no data.
        try (OutputStream out = app.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(Paths.get("stubs/server/data/img/burst_pic1.png")));
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        // The camera's result intent is passed to the post screen by hand.
        shadowOf(post).receiveResult(toCamera, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        assertEquals(2, list(post).getAdapter().getItemCount());
        commit(post, "拍的", "爆料成功");
        assertEquals(1, newest().get("source_type").getAsInt());
        assertEquals(1, newest().getAsJsonArray("source").size());
    }

    @Test
    public void aCameraVideoArrivesWithItsCover() throws Exception {
        ToBurstAty post = post();
        choose(post, R.id.btShoot);
        CameraAty camera = (CameraAty) follow(post);
        camera.findViewById(R.id.btVideo).performClick();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        try (OutputStream out = app.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(VIDEO);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        // Unlike the photo test, nothing is forwarded to the post screen here before its grid is
        // checked.
        assertEquals(2, list(post).getAdapter().getItemCount());
        commit(post, "录的", "发布成功");
        assertArrayEquals(VIDEO, served(newest().getAsJsonArray("source").get(0).getAsString()));
    }

    @Test
    public void picturesAndAVideoDoNotMixAndNineIsTheMostPictures() throws Exception {
        ToBurstAty post = post();
        choose(post, R.id.btImg);
        File[] ten = new File[10];
        for (int i = 0; i < 10; i++) ten[i] = file("p" + i + ".png", Files.readAllBytes(Paths.get("stubs/server/data/img/burst_pic1.png")));
        pick(post, ten);
        // Ten picks are cut to nine with a toast, and nine pictures plus the add cell make 10
        // items.
        assertEquals("最多上传9张图片", toast());
        assertEquals(10, list(post).getAdapter().getItemCount());
        choose(post, R.id.btVideo);
        pick(post, file("clip.mp4", VIDEO));
        // A video after pictures is refused with a toast, and the grid is unchanged.
        assertEquals("只能选择图片或视频", toast());
        assertEquals(10, list(post).getAdapter().getItemCount());
    }
}
