/*
 * Plays the final round against the local quiz server the rule starts, moving the main looper's
 * clock with idleFor to run the countdown. round() waits until DemoObjectFragment.count reaches
 * 10; pages are then reached through the static LastActivity.mViewPager, and each page's answer is
 * found from its question in LastActivity's lists.
 */
package com.tornetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LastActivityTest {

	@Rule
	public QuizServerRule server = new QuizServerRule();

	@Test
	public void roundLoadsTenPagesWithTheCountdownRunning() throws Exception {
		round(Robolectric.setupActivity(LastActivity.class));
		HashSet<String> questions = new HashSet<String>();
		for (int p = 0; p < 10; p++) {
			assertEquals("PREGUNTA " + (p + 1), LastActivity.mViewPager.getAdapter().getPageTitle(p));
			questions.add(((TextView) page(p).findViewById(R.id.pregunta)).getText().toString());
		}
		// Ten distinct texts means no page repeats a question.
		assertEquals(10, questions.size());
		// The reading is taken one second in; one more second must then take exactly 1000 off
		// every bar, so all ten pages follow one clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int left = bar(0).getProgress();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int p = 0; p < 10; p++) {
			assertEquals(left - 1000, bar(p).getProgress());
			// Every page's label must match tv0, which the fragment sets to the tenth page's
			// label.
			assertEquals(DemoObjectFragment.tv0.getText(), ((TextView) page(p).findViewById(R.id.tiempo)).getText());
		}
	}

	@Test
	public void tenRightAnswersWinAndAWrongOneCountsNothing() throws Exception {
		LastActivity activity = round(Robolectric.setupActivity(LastActivity.class));
		EditText first = (EditText) page(0).findViewById(R.id.respuesta);
		first.setText("no es esta");
		assertEquals(0, DemoObjectFragment.win);
		// Spaces and case don't matter, since the fragment trims and compares ignoring case, so
		// this counts already; the plain answer next finds the question marked and adds nothing,
		// leaving win at 1.
		first.setText(" " + answer(0).toUpperCase() + " ");
		first.setText(answer(0));
		assertEquals(1, DemoObjectFragment.win);
		assertFalse(first.isEnabled());
		// Nine more right answers bring win to 10, which cancels the timer, shows the toast,
		// finishes and opens the menu.
		for (int p = 1; p < 10; p++) {
			((EditText) page(p).findViewById(R.id.respuesta)).setText(answer(p));
		}
		assertEquals("¡Has ganado la ronda final!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		round(Robolectric.setupActivity(LastActivity.class));
		((EditText) page(0).findViewById(R.id.respuesta)).setText(answer(0));
		assertEquals("a second round counts its answers anew", 1, DemoObjectFragment.win);
	}

	@Test
	public void timeOutShowsEachPagesAnswerOnItsButtonAndVibrates() throws Exception {
		LastActivity activity = round(Robolectric.setupActivity(LastActivity.class));
		String[] answers = new String[10];
		for (int p = 0; p < 10; p++) {
			answers[p] = answer(p);
		}
		// 151 seconds runs the clock past the round's end, so the lost screen is shown by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(151));
		// Ids in the order of their labels' numbers: position p carries question (p+1) % 10, which
		// the lost screen puts on button "p+1.".
		int[] buttons = {R.id.Button06, R.id.Button03, R.id.Button02, R.id.button1lost, R.id.button3lost,
				R.id.Button05, R.id.Button04, R.id.Button01, R.id.button2lost, R.id.button4lost};
		for (int p = 0; p < 10; p++) {
			assertEquals((p + 1) + ". " + answers[p], ((Button) activity.findViewById(buttons[p])).getText().toString());
		}
		assertEquals(0, DemoObjectFragment.pb10.getProgress());
		// The shadow reports the length the last vibrate call asked for, here 200 ms.
		assertEquals(200, shadowOf(DemoObjectFragment.vibrator).getMilliseconds());
		// A bare ACTION_DOWN at 0,0 on the lost screen's layout is enough to go back to the menu.
		activity.findViewById(R.id.relativelost).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backThenSalirStopsTheCountdownAndGoesHome() throws Exception {
		LastActivity activity = round(Robolectric.setupActivity(LastActivity.class));
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("¿Está seguro de que desea salir al menú principal?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's frame and then its click run before the countdown could end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Runs well past where the countdown would end; finding no lost screen afterwards shows
		// that confirming stopped it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(151));
		assertTrue(activity.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertNull(activity.findViewById(R.id.relativelost));
	}

	@Test
	public void unreachableServerRestartsTheActivityInPlaceOfThisOne() throws Exception {
		// Nothing is expected to listen on port 1 of the loopback address, so the load fails.
		QuizServerRule.servidor("http://127.0.0.1:1/service/");
		final LastActivity activity = Robolectric.setupActivity(LastActivity.class);
		afterLoading();
		assertEquals(LastActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertNull("the failed load starts no round of its own", activity.findViewById(R.id.pager));
	}

	@Test
	public void backWhileTheNextRoundLoadsDoesNothing() throws Exception {
		round(Robolectric.setupActivity(LastActivity.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(151));
		// Holds the next round's load back until Back has been pressed.
		final CountDownLatch loading = new CountDownLatch(1);
		// The serial executor runs one task at a time in order, so a load queued after this one
		// waits on the latch.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try { loading.await(); } catch (InterruptedException e) { }
		});
		LastActivity next = Robolectric.setupActivity(LastActivity.class);
		next.onBackPressed();
		loading.countDown();
		// Back during loading opened no dialog; round(next) then checks the held-back load still
		// builds all ten pages.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		round(next);
	}

	/** Waits for the loads queued so far to end, then runs what they left on the main looper. */
	private static void afterLoading() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// Fails the test when those loads are still running after 10 seconds.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls through QuizServerRule.waitFor for at most 10 seconds and returns the same activity,
	 * so a call can wrap setupActivity.
	 */
	private static LastActivity round(final LastActivity activity) throws Exception {
		QuizServerRule.waitFor(() -> DemoObjectFragment.count == 10);
		return activity;
	}

	/** The view of the page at pager position p, titled "PREGUNTA p+1". */
	private static View page(int p) {
		return ((FragmentStatePagerAdapter) LastActivity.mViewPager.getAdapter()).getItem(p).getView();
	}

	private static ProgressBar bar(int p) {
		return (ProgressBar) page(p).findViewById(R.id.progreso);
	}

	private static String answer(int p) {
		// The answer sits at the question's index in respuestas; a question missing from preguntas
		// gives index -1, and get then throws.
		String question = ((TextView) page(p).findViewById(R.id.pregunta)).getText().toString();
		return LastActivity.respuestas.get(LastActivity.preguntas.indexOf(question));
	}
}
