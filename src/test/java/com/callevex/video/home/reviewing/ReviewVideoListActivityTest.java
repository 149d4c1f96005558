/*
 * Drives the review video list screen through Robolectric against the local backend: opening,
 * paging by touch, pull-to-refresh, a dead network, pausing and back. Touches go in as real motion
 * events and the looper then runs, so the layout manager, snap helper, adapter and player respond
 * as they would on a device. The player that was last started is read through Jzvd.CURRENT_JZVD;
 * without a surface it stays preparing, which playing() relies on.
 */
package com.callevex.video.home.reviewing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import backend.BackendServer;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.tkr.lgss.R;
import com.tkr.lgss.Start;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ReviewVideoListActivityTest {

    /**
     * Page i shows video i + 1; e.g. page 0 is /v/1.mp4.
     */
    private static final String VIDEO = "http://video.vendor.example/v/%d.mp4";

    private ActivityController<ReviewVideoListActivity> controller;
    private ReviewVideoListActivity activity;
    private RecyclerView list;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void open() {
        // The player library's statics outlive the app between tests.
        Jzvd.CURRENT_JZVD = null;
        JZMediaSystem.SAVED_SURFACE = null;
        Start.settle();
        // setup() takes the activity through create, start and resume, and the settle that follows
        // lets the first video request finish.
        controller = Robolectric.buildActivity(ReviewVideoListActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.video_recycler_view);
        Start.settle();
    }

    @After
    public void restoreBackend() throws Exception {
        BackendServer.answers.clear();
        // BackendServer.start() is what brings the network back in
        // aFailedRequestStopsTheSpinnerAndTheNextPageLoadsMore, so calling it here keeps a closed
        // proxy port from reaching the next test.
        BackendServer.start();
    }

    /** Drags a finger over the view from fromY to toY, then lets the scroll settle. */
    private void drag(View view, float fromY, float toY) {
        // Ten moves 20 ms apart, then the release at 220 ms; e.g. dragging from 800 to 200 moves
        // the finger 60 px per step.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, toY, 0));
        // Two seconds of looper time let the fling and the snap animation finish before the
        // requests settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Start.settle();
    }

    private void swipeUp() {
        // The finger moves up from 80% to 20% of the height, so the content scrolls toward the
        // next page.
        drag(list, list.getHeight() * 0.8f, list.getHeight() * 0.2f);
    }

    /** The URL of the video that was started (with no surface it stays preparing). */
    private String playing() {
        // Checking the preparing state first keeps a player in another state from being taken for
        // the one just started.
        assertEquals(Jzvd.STATE_PREPARING, Jzvd.CURRENT_JZVD.state);
        return Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl().toString();
    }

    @Test
    public void opensWithThePagesThatTheApiSentAndPlaysTheFirst() {
        // The default video reply gives eight pages, videos 1 to 8.
        assertEquals(8, list.getAdapter().getItemCount());
        for (int i = 0; i < 8; i++) {
            assertEquals(String.format(VIDEO, i + 1), Start.pageUrl(list, i));
        }
        assertEquals(String.format(VIDEO, 1), playing());
    }

    @Test
    public void pagingPlaysTheSelectedPagePreloadsAheadAndLoadsMore() throws Exception {
        swipeUp();
        // Selecting a page is logged as b_page_select.
        assertTrue(ShadowLog.getLogsForTag("StatsReporter").stream().anyMatch(log -> log.msg.startsWith("b_page_select")));
        assertEquals(String.format(VIDEO, 2), playing());
        // The first attached child is the snapped page, and it must hold the current player.
        assertSame(Jzvd.CURRENT_JZVD, list.getChildAt(0).findViewById(R.id.video_layout));
        // Preloading runs on its own thread outside the looper, so the request log is polled in
        // real time for up to 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!BackendServer.requests.contains("video.vendor.example /v/4.mp4 ") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // A request for video 4 while page index 1 is shown means a later page was fetched ahead.
        assertTrue(BackendServer.requests.contains("video.vendor.example /v/4.mp4 "));
        // Four more swipes reach index 5; by then the list has grown from 8 to 16, so a second
        // batch was loaded.
        for (int i = 0; i < 4; i++) {
            swipeUp();
        }
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals(String.format(VIDEO, 6), playing());
    }

    /** Pulls the list down. Robolectric runs the spinner's animation without telling the view that it ended. */
    private void pullToRefresh() throws Exception {
        // Dragging from y 50 down to 400 pulls the refresh spinner out.
        ViewGroup refresh = activity.findViewById(R.id.swipeRefresh);
        drag(refresh, 50, 400);
        // onAnimationEnd is protected on View, so reflection with setAccessible is needed to call
        // it.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(refresh.getChildAt(1));
        Start.settle();
    }

    @Test
    public void pullToRefreshReplacesTheListUnlessTheAnswerIsEmptyOrFailed() throws Exception {
        // Drops the earlier requests, so only refresh requests are counted below.
        BackendServer.requests.clear();
        BackendServer.answers.put("/game/video", "{\"code\": 1, \"data\": {\"video_data\": ["
                + "{\"video_id\": \"r1\", \"play_url\": \"http://video.vendor.example/r/1.mp4\"},"
                + "{\"video_id\": \"r2\", \"play_url\": \"http://video.vendor.example/r/2.mp4\"}]}}");
        // The two-video reply must replace the eight pages and play the first of them.
        pullToRefresh();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("http://video.vendor.example/r/1.mp4", Start.pageUrl(list, 0));
        assertEquals("http://video.vendor.example/r/1.mp4", playing());

        // An empty video list.
        BackendServer.answers.put("/game/video", "{\"code\": 1, \"data\": {\"video_data\": []}}");
        pullToRefresh();
        // A reply with code 0.
        BackendServer.answers.put("/game/video", "{\"code\": 0, \"data\": {}}");
        pullToRefresh();
        // All three refreshes reached the backend, yet neither the empty nor the code-0 reply
        // changed the two pages.
        assertEquals(3, BackendServer.requests.stream().filter(r -> r.contains("/game/video")).count());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("http://video.vendor.example/r/2.mp4", Start.pageUrl(list, 1));
    }

    @Test
    public void aFailedRequestStopsTheSpinnerAndTheNextPageLoadsMore() throws Exception {
        // The network is down: the proxy points at a port that nothing listens on.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Port 0 picks a free port; once the socket closes at the end of the try, nothing
            // listens there, and http.proxyPort sends the app's traffic to it.
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // Pooled connections would still reach the working backend, so they are dropped.
        RetrofitHttpManager.CLIENT.connectionPool().evictAll();
        pullToRefresh();
        // The failed request must still stop the spinner.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh)).isRefreshing());
        // Swiping to the pages where the paging test loaded more adds nothing while requests fail.
        for (int i = 0; i < 5; i++) {
            swipeUp();
        }
        assertEquals(8, list.getAdapter().getItemCount());

        // With the backend back, one more swipe tries loading more again and reaches 16 pages.
        BackendServer.start();
        swipeUp();
        assertEquals(16, list.getAdapter().getItemCount());
    }

    /** Gives the playing video its surface, as the screen would, so that it gets prepared. */
    private void showVideo() {
        // Every source reports 60 s of media and no preparation delay, so preparing can complete.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Calls the texture listener directly with a 320x470 surface, as showing the screen would,
        // which starts preparation.
        Jzvd.CURRENT_JZVD.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        // Idles the looper for up to 5 seconds of real time until the player reaches
        // STATE_PREPARED.
        long end = System.currentTimeMillis() + 5000;
        while (Jzvd.CURRENT_JZVD.state != Jzvd.STATE_PREPARED && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void leavingPausesTheVideoAndComingBackPlaysItAgainImmersive() {
        showVideo();
        Jzvd player = Jzvd.CURRENT_JZVD;
        controller.pause();
        // Pausing the activity must pause the prepared video.
        assertEquals(Jzvd.STATE_PAUSE, player.state);

        // Resume must restart the same player, which goes back to preparing.
        controller.resume();
        assertSame(player, Jzvd.CURRENT_JZVD);
        assertEquals(Jzvd.STATE_PREPARING, player.state);
        // Resume also applies immersive mode in light mode: a see-through status bar with dark
        // icons.
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }

    @Test
    public void backClosesTheScreenAndPausesTheVideo() {
        showVideo();
        // The back button finishes the activity and pauses the video.
        activity.findViewById(R.id.back_view).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Jzvd.STATE_PAUSE, Jzvd.CURRENT_JZVD.state);
    }
}
