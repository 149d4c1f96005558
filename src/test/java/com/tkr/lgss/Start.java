package com.tkr.lgss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;
import cn.jzvd.Jzvd;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.callevex.video.home.play.itemholder.VideoItemHolder;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start here (README: mvn -B test -Dtest=Start): Robolectric hosts the app with the manifest's
 * application, this launches the manifest's launcher activity against the backend stand-in and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @BeforeClass
    public static void startBackend() throws IOException {
        BackendServer.start();
    }

    /** Runs the main looper until no request is in flight and nothing on it is due. */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10_000;
        do {
            main.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while ((RetrofitHttpManager.CLIENT.dispatcher().runningCallsCount() > 0 || !main.isIdle())
                && System.currentTimeMillis() < end);
        main.idle();
    }

    /** The video URL that the page at position binds. */
    public static String pageUrl(RecyclerView list, int position) {
        VideoItemHolder holder = (VideoItemHolder) list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.videoPlayer.jzDataSource.getCurrentUrl().toString();
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        settle();
        RecyclerView list = activity.findViewById(R.id.video_recycler_view);
        int pages = list.getAdapter().getItemCount();
        System.out.println(activity.getClass().getSimpleName() + " shows " + pages + " pages");
        for (int i = 0; i < pages; i++) {
            System.out.println("page " + i + ": " + pageUrl(list, i));
        }
        Jzvd playing = Jzvd.CURRENT_JZVD;
        System.out.println("playing: " + (playing == null ? "none" : playing.jzDataSource.getCurrentUrl()
                + " (state " + playing.state + ")"));
    }
}
