/*
 * Runs a timed round of ten final questions. On start it asks the server for the highest question
 * id, picks ten distinct random ids and downloads each question and answer into static parallel
 * lists. It then shows the questions in a ten-page pager under one shared 150-second countdown.
 * The pager adapter builds the ten fragments and creates the countdown, so the adapter must exist
 * before the timer is started. When the countdown runs out, a results layout lists the ten
 * answers, and a touch there either shows an interstitial ad or returns home.
 */
package com.tornetix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@SuppressLint("DefaultLocale")
public class LastActivity extends FragmentActivity {

	/**
	 * The ten page fragments, built once by the adapter constructor; getItem hands back these same
	 * instances instead of creating new ones.
	 */
	private ArrayList<Fragment> mFragments;
	private DemoCollectionPagerAdapter mDemoCollectionPagerAdapter;
	public static ViewPager mViewPager;	
	/**
	 * Index of the page last selected in the pager, set by the page-change listener; being static,
	 * it keeps its value across instances of this activity.
	 */
	public static int selected = 0;
	/**
	 * Parallel lists: entry i of preguntas, respuestas and correct belongs to the same downloaded
	 * question, and each new entry in correct starts as false.
	 */
	public static ArrayList<String> preguntas = new ArrayList<String>();
	public static ArrayList<String> respuestas = new ArrayList<String>();
	public static ArrayList<Boolean> correct = new ArrayList<Boolean>();
	/**
	 * Shared countdown: null while questions load, which onBackPressed uses to ignore Back, and
	 * created by the adapter constructor.
	 */
	public static CountDownTimer timer;
	private TextView tv;
	private ImageView image;
	/**
	 * Highest question id reported by the server; random ids are drawn from 1 up to this value.
	 */
	private int max;
	private int rand;
	private String servidor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Server base URL from the default shared preferences; endpoint names are appended
		// directly, so a stored value needs its trailing slash.
		servidor = PreferenceManager.getDefaultSharedPreferences(this).getString("servidor", "https://quiz-api.example/service/");
		setContentView(R.layout.wait);
		tv = (TextView) findViewById(R.id.textViewFinal);
		image = (ImageView) findViewById(R.id.image_last);
		image.setBackgroundResource(R.drawable.bomb);
		// The wait layout and spinning image stay on screen until Get's onPostExecute replaces the
		// content view.
		new Get().execute();
	}

	/**
	 * Builds the ten question fragments and the countdown in its constructor; Get.onPostExecute
	 * creates it and then starts the timer.
	 */
	public class DemoCollectionPagerAdapter extends FragmentStatePagerAdapter {
		public DemoCollectionPagerAdapter(FragmentManager fm) {
			super(fm);
			mFragments = new ArrayList<Fragment>();
			for(int i=0; i<10; i++) {
				mFragments.add(new DemoObjectFragment());
			}
			// Counts down 150000 ms, which is 2 minutes 30 seconds, with a 1 ms tick interval, so
			// the display refreshes on every tick delivered.
			timer = new CountDownTimer(150000, 1) {
				public void onTick(long millisUntilFinished) {
					// The same remaining time drives all ten progress bars, so every page shows
					// the shared clock rather than a per-question one.
					DemoObjectFragment.pb1.setProgress((int)millisUntilFinished);
					DemoObjectFragment.pb2.setProgress((int)millisUntilFinished);
					DemoObjectFragment.pb3.setProgress((int)millisUntilFinished);
					DemoObjectFragment.pb4.setProgress((int)millisUntilFinished);
					DemoObjectFragment.pb5.setProgress((int)millisUntilFinished);
					DemoObjectFragment.pb6.setProgress((int)millisUntilFinished);
					DemoObjectFragment.pb7.setProgress((int)millisUntilFinished);
					DemoObjectFragment.pb8.setProgress((int)millisUntilFinished);
					DemoObjectFragment.pb9.setProgress((int)millisUntilFinished);
					DemoObjectFragment.pb10.setProgress((int)millisUntilFinished);

					// Splits the remaining time into whole minutes and leftover seconds; for 83456
					// ms this gives 1 minute and 83 - 60 = 23 seconds.
					long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
					long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
					String minformated = String.format("%1d", minutes);
					String secformated = String.format("%02d", seconds);
					// Takes characters 3 and 4 of the value padded to at least five digits; 83456
					// becomes "83456" and yields "56", so the label reads 1:23:56.
					String msformated = String.format("%05d", millisUntilFinished).substring(3, 5);
					DemoObjectFragment.tv0.setText(minformated+":"+secformated+":"+msformated);
					DemoObjectFragment.tv1.setText(minformated+":"+secformated+":"+msformated);
					DemoObjectFragment.tv2.setText(minformated+":"+secformated+":"+msformated);
					DemoObjectFragment.tv3.setText(minformated+":"+secformated+":"+msformated);
					DemoObjectFragment.tv4.setText(minformated+":"+secformated+":"+msformated);
					DemoObjectFragment.tv5.setText(minformated+":"+secformated+":"+msformated);
					DemoObjectFragment.tv6.setText(minformated+":"+secformated+":"+msformated);
					DemoObjectFragment.tv7.setText(minformated+":"+secformated+":"+msformated);
					DemoObjectFragment.tv8.setText(minformated+":"+secformated+":"+msformated);
					DemoObjectFragment.tv9.setText(minformated+":"+secformated+":"+msformated);
				}

				public void onFinish() {
					// Everything here is guarded, so a missing view or fewer than ten stored
					// answers only prints a stack trace.
					try
					{					
						DemoObjectFragment.pb1.setProgress(0);
						DemoObjectFragment.pb2.setProgress(0);
						DemoObjectFragment.pb3.setProgress(0);
						DemoObjectFragment.pb4.setProgress(0);
						DemoObjectFragment.pb5.setProgress(0);
						DemoObjectFragment.pb6.setProgress(0);
						DemoObjectFragment.pb7.setProgress(0);
						DemoObjectFragment.pb8.setProgress(0);
						DemoObjectFragment.pb9.setProgress(0);
						DemoObjectFragment.pb10.setProgress(0);
						timer.cancel();
						DemoObjectFragment.vibrator.vibrate(200);
						// Replaces the pager with the results layout, so the question pages are no
						// longer shown.
						setContentView(R.layout.lost_final);
						Button bt0 = (Button)findViewById(R.id.Button06);
						Button bt1 = (Button)findViewById(R.id.Button03);
						Button bt2 = (Button)findViewById(R.id.Button02);
						Button bt3 = (Button)findViewById(R.id.button1lost);
						Button bt4 = (Button)findViewById(R.id.button3lost);
						Button bt5 = (Button)findViewById(R.id.Button05);
						Button bt6 = (Button)findViewById(R.id.Button04);
						Button bt7 = (Button)findViewById(R.id.Button01);
						Button bt8 = (Button)findViewById(R.id.button2lost);
						Button bt9 = (Button)findViewById(R.id.button4lost);
						// The button labelled n shows respuestas.get(n) for n from 1 to 9, and the
						// one labelled 10 shows respuestas.get(0), so labels are shifted by one
						// against list indexes.
						bt0.setText("1. "+respuestas.get(1));
						bt1.setText("2. "+respuestas.get(2));
						bt2.setText("3. "+respuestas.get(3));
						bt3.setText("4. "+respuestas.get(4));
						bt4.setText("5. "+respuestas.get(5));
						bt5.setText("6. "+respuestas.get(6));
						bt6.setText("7. "+respuestas.get(7));
						bt7.setText("8. "+respuestas.get(8));
						bt8.setText("9. "+respuestas.get(9));
						bt9.setText("10. "+respuestas.get(0));
						View v = findViewById(R.id.relativelost);
						v.setOnTouchListener(new View.OnTouchListener(){
							public boolean onTouch(View v, MotionEvent event) {
								// With an ad ready, the touch shows it and requests the next one;
								// otherwise it opens HomeActivity. Returning false leaves the
								// event unconsumed.
								if (DemoObjectFragment.interstitial.isLoaded()) {
									DemoObjectFragment.interstitial.show();
									AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
									DemoObjectFragment.interstitial.loadAd(adRequest);
								} else {
									Intent intent = new Intent(LastActivity.this, HomeActivity.class);
									startActivity(intent);
								} 
								return false;
							}
						});
						InputMethodManager imgr = (InputMethodManager) LastActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			};
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are 1-based: position 0 is PREGUNTA 1.
			return "PREGUNTA "+(position+1);
		}

		@Override
		public Fragment getItem(int i) {
			// Returns the prebuilt instance, so each page keeps the same fragment; i must be
			// between 0 and 9.
			return mFragments.get(i);
		}

		@Override
		public int getCount() {
			// Fixed at ten, matching the ten fragments built in the constructor and the ten ids
			// fetched.
			return 10;
		}
	}

	@Override
	public void onBackPressed() 
	{
		// Back does nothing while questions load and never closes the screen directly; once the
		// countdown exists it asks for confirmation.
		if(timer != null)
		{
			showAlert();
		}
	}

	private void showAlert()
	{
		// The dialog is not cancelable, so the user must choose. Salir stops the countdown, closes
		// this screen and opens HomeActivity; Cancelar only dismisses the dialog.
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("Salir")
		.setCancelable(false)
		.setMessage("¿Está seguro de que desea salir al menú principal?")
		.setPositiveButton("Salir", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				timer.cancel();
				finish();
				startActivity(new Intent(LastActivity.this, HomeActivity.class));
			}
		})
		.setNegativeButton("Cancelar", null)
		.show();
	}

	private class Get extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			// Resets the shared lists and DemoObjectFragment counters before a new round, and drops
			// the last round's timer so Back is ignored while the questions load.
			clearPreguntasRespuestas();
			timer = null;
			// Spins the image around its centre, one turn every 900 ms, until onPostExecute clears
			// the animation.
			RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
					.5f, Animation.RELATIVE_TO_SELF, .5f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(900);
			image.startAnimation(anim);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			String result = "";
			try {
				ArrayList<Integer> nums = new ArrayList<Integer>();
				//MAX ID OF FINAL QUESTIONS
				URL url_max = new URL(servidor+"getmaxfinal.php");
				HttpURLConnection con_max = (HttpURLConnection)url_max.openConnection();
				con_max.setRequestMethod("GET");
				BufferedReader reader_max = new BufferedReader(new InputStreamReader(con_max.getInputStream()));
				// Only the first line of the reply is read, then trimmed and parsed as an integer;
				// a missing line or a non-number throws into the catch below.
				String aux_max = reader_max.readLine();
				reader_max.close();
				con_max.disconnect();
				max = Integer.parseInt(aux_max.trim());

				// Draws ids until ten distinct ones are found. Math.random() * max + 1 is
				// truncated, so with max 50 a draw of 0.37 gives 19.5 and id 19; a duplicate is
				// simply drawn again.
				while(nums.size() < 10)
				{
					rand = (int) (Math.random() * max + 1);
					if(!nums.contains(rand))
					{
						nums.add(rand);
					}
				}

				for(int index = 0; index < nums.size(); index++)
				{
					// One request per id, in draw order, so list index i holds the question for
					// nums.get(i).
					URL url_id = new URL(servidor+"getfinal.php?id="+nums.get(index));
					HttpURLConnection con = (HttpURLConnection)url_id.openConnection();
					con.setRequestMethod("GET");
					BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
					// The first line of each reply is skipped. The second holds the record, split
					// on "@#" with the question at field 1 and the answer at field 2.
					reader.readLine();
					result = reader.readLine();
					reader.close();
					con.disconnect();
					String[] array = result.split("@#");
					preguntas.add(array[1]);
					respuestas.add(array[2]);
					correct.add(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				clearPreguntasRespuestas();
				if (timer != null) timer.cancel();
				// Any failure restarts this activity from scratch in place of this one, which
				// skips onPostExecute and closes.
				cancel(false);
				finish();
				Intent intent = new Intent(LastActivity.this, LastActivity.class);
				startActivity(intent);
			}
			// Returns the last record line read; onPostExecute does not use it.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {try{
			image.setAnimation(null);
			tv.setVisibility(View.INVISIBLE);
			setContentView(R.layout.activity_collection_demo);
			// Creating the adapter also creates the fragments and the countdown, which must happen
			// before timer.start() below.
			mDemoCollectionPagerAdapter = new DemoCollectionPagerAdapter(getSupportFragmentManager());
			mViewPager = (ViewPager)findViewById(R.id.pager);
			// Keeps all ten pages alive at once, so swiping does not destroy any of them while the
			// countdown runs.
			mViewPager.setOffscreenPageLimit(10);
			mViewPager.setAdapter(mDemoCollectionPagerAdapter);
			InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					selected = arg0;
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			// The countdown starts only after the pager and its listener are set up.
			timer.start();
		}
	catch(Exception e)
	{
		// On a setup failure the lists are cleared and a fresh LastActivity is started; this
		// instance is not finished here.
		if (timer != null) timer.cancel();
		clearPreguntasRespuestas();
		Intent intent = new Intent(LastActivity.this, LastActivity.class);
		startActivity(intent);
	}	
}
}

/**
 * Clears all three lists together, so index i means the same question in each at every round.
 */
private void clearPreguntasRespuestas()
{
	preguntas.clear();
	respuestas.clear();
	correct.clear();
	// Also puts four DemoObjectFragment counters back to their start values, so each round begins
	// from the same state.
	DemoObjectFragment.pbcount = 5000;
	DemoObjectFragment.tvCount = 1000;
	DemoObjectFragment.count = 0;
	DemoObjectFragment.win = 0;
}
}
