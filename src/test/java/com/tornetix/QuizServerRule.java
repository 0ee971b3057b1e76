package com.tornetix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.concurrent.Callable;

import quizserver.QuizServer;

/** Starts the quiz server stand-in for a test and points the app's "servidor" setting at it. */
public class QuizServerRule extends ExternalResource {

	HttpServer server;

	@Override
	protected void before() throws Throwable {
		// Port 0 takes a free port, so tests don't clash over one.
		server = QuizServer.start(0);
		// Frames wait for the looper's clock instead of moving it, so the countdown runs in time.
		ShadowChoreographer.setPaused(true);
		servidor("http://127.0.0.1:" + server.getAddress().getPort() + "/service/");
	}

	@Override
	protected void after() {
		server.stop(0);
	}

	static void servidor(String url) {
		// commit writes at once, so the activity set up next reads this URL.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("servidor", url).commit();
	}

	/** Runs the main looper until the app's requests have answered and done. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// The test fails after 10 s. The sleep gives the background loads time while the looper
		// advances 10 ms per pass.
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}
}
