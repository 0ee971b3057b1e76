/*
 * Shows a player's profile: per-category hit rates and the state of questions they have submitted,
 * fetched for the user named in the launching intent. Three background tasks run one after
 * another, each storing its single-line reply in a field and starting the next. The last task
 * parses all three replies into two parallel lists, row text and row icon, which a custom adapter
 * renders as a list. Any parsing error shows a toast and closes the screen.
 */
package com.tornetix;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PerfilActivity extends Activity {

	String user;
	String servidor;
	String resultStats;
	String resultTempNormal;
	String resultTempFinal;
	String[] stats;
	String[] tempnormal;
	String[] tempfinal;
	ListView lv;
	/**
	 * Row texts; arr_images must hold one icon per entry at the same index, since getCustomView
	 * reads both lists by position.
	 */
	ArrayList<String> strings = new ArrayList<String>();
	ArrayList<Integer> arr_images = new ArrayList<Integer>();
	ArrayList<String> arraytempnormal = new ArrayList<String>();
	ImageView image;

	public class MyAdapter extends ArrayAdapter<String> {

		/**
		 * The strings list passed here sets the row count; icons come from the activity's
		 * arr_images.
		 */
		public MyAdapter(Context context, int textViewResourceId, ArrayList<String> strings) {
			super(context, textViewResourceId, strings);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView, so rows are never
			// recycled.
			View row = getLayoutInflater().inflate(R.layout.row, parent, false);
			TextView label = (TextView) row.findViewById(R.id.cats);
			label.setText(strings.get(position));
			ImageView icon = (ImageView) row.findViewById(R.id.image);
			icon.setImageResource(arr_images.get(position));
			return row;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats);
		// The seven category icons are added first, in the same order as the seven stats rows
		// built later: Geografía, Deportes, Arte, Ciencia, Entretenimiento, Historia, Miscelánea.
		arr_images.add(R.drawable.geo);
		arr_images.add(R.drawable.deportes);
		arr_images.add(R.drawable.arte);
		arr_images.add(R.drawable.ciencia);
		arr_images.add(R.drawable.ent);
		arr_images.add(R.drawable.hist);
		arr_images.add(R.drawable.misc);
		// User name from the launching intent's usuario extra; all three requests send it
		// URL-encoded as a query parameter.
		user = getIntent().getStringExtra("usuario");
		servidor = PreferenceManager.getDefaultSharedPreferences(this).getString("servidor", "https://quiz-api.example/service/");
		image = (ImageView)findViewById(R.id.image_stats);
		image.setBackgroundResource(R.drawable.chart);
		new GetStats().execute();
	}

	/**
	 * GetStats, GetTempNormal and GetTempFinal run in sequence, each starting the next from
	 * onPostExecute, so resultStats, resultTempNormal and resultTempFinal are all set before
	 * parsing.
	 */
	private class GetStats extends AsyncTask<String, Void, String>{

		String result;

		@Override
		protected void onPreExecute() {
			RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
					.5f, Animation.RELATIVE_TO_SELF, .5f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(900);
			image.startAnimation(anim);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// String.valueOf turns a null user into the text "null" before encoding.
				URL url = new URL(servidor+"getuserstats.php?usuario="+URLEncoder.encode(String.valueOf(user), "UTF-8"));
				HttpURLConnection con = (HttpURLConnection)url.openConnection();
				con.setRequestMethod("GET");
				BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));		
				// On failure result stays null; the split in GetTempFinal then throws and the
				// screen closes with a message.
				result = reader.readLine();
				reader.close();
				con.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			resultStats = result;
			new GetTempNormal().execute();
		}	
	}

	private class GetTempNormal extends AsyncTask<String, Void, String>{

		String result;

		@Override
		protected String doInBackground(String... params) {
			try {
				URL url = new URL(servidor+"gettemp.php?usuario="+URLEncoder.encode(String.valueOf(user), "UTF-8"));
				HttpURLConnection con = (HttpURLConnection)url.openConnection();
				con.setRequestMethod("GET");
				BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));		
				// Only the first line is read, so the whole list of submitted questions must
				// arrive on one line.
				result = reader.readLine();
				reader.close();
				con.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			resultTempNormal = result;
			// Started only after resultTempNormal is stored, keeping the three requests strictly
			// in order.
			new GetTempFinal().execute();
		}	
	}

	private class GetTempFinal extends AsyncTask<String, Void, String>{

		String result;

		@Override
		protected String doInBackground(String... params) {
			try {
				URL url = new URL(servidor+"gettempfinal.php?usuario="+URLEncoder.encode(String.valueOf(user), "UTF-8"));
				HttpURLConnection con = (HttpURLConnection)url.openConnection();
				con.setRequestMethod("GET");
				BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));		
				result = reader.readLine();
				reader.close();
				con.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {try{
			resultTempFinal = result;
			// The stats reply is comma-separated, one hits/total pair per category in fixed order;
			// "3/4" at index 0 becomes "75 % de aciertos en Geografía". Fewer than seven pairs
			// throws and ends in the toast below.
			stats = resultStats.split(",");
			strings.add(porcentaje(stats[0].split("/")[0], stats[0].split("/")[1])+" % de aciertos en Geografía");
			strings.add(porcentaje(stats[1].split("/")[0], stats[1].split("/")[1])+" % de aciertos en Deportes");
			strings.add(porcentaje(stats[2].split("/")[0], stats[2].split("/")[1])+" % de aciertos en Arte");
			strings.add(porcentaje(stats[3].split("/")[0], stats[3].split("/")[1])+" % de aciertos en Ciencia");
			strings.add(porcentaje(stats[4].split("/")[0], stats[4].split("/")[1])+" % de aciertos en Entretenimiento");
			strings.add(porcentaje(stats[5].split("/")[0], stats[5].split("/")[1])+" % de aciertos en Historia");
			strings.add(porcentaje(stats[6].split("/")[0], stats[6].split("/")[1])+" % de aciertos en Miscelánea");
			// Submission replies are records separated by "@#", each record holding
			// category;question;state.
			tempnormal = resultTempNormal.split("@#");
			tempfinal = resultTempFinal.split("@#");
			// A first record without any capital letter A-Z is read as no submissions and gets a
			// single placeholder row.
			if(tempnormal[0].matches(".*[A-Z].*"))
			{
				for(int k=0; k<tempnormal.length; k++)
				{
					String cat = tempnormal[k].split(";")[0].trim();
					String preg = tempnormal[k].split(";")[1];
					String estado = tempnormal[k].split(";")[2];
					strings.add("Categoría: "+cat+"\nPregunta: "+preg+"\nEstado: "+estado);
					// The icon is chosen by substring of the state, checked in the order Aceptada,
					// Rechazada, Pendiente.
					if(estado.contains("Aceptada")) arr_images.add(R.drawable.aceptada);
					else if(estado.contains("Rechazada")) arr_images.add(R.drawable.rechazada);
					else if(estado.contains("Pendiente")) arr_images.add(R.drawable.pendiente);
				}
			}
			else
			{
				strings.add("No has enviado ninguna pregunta");
				arr_images.add(R.drawable.bomb64);
			}
			// Same parsing for submitted final questions, with its own placeholder text and icon.
			if(tempfinal[0].matches(".*[A-Z].*"))
			{
				for(int k=0; k<tempfinal.length; k++)
				{
					String cat = tempfinal[k].split(";")[0].trim();
					String preg = tempfinal[k].split(";")[1];
					String estado = tempfinal[k].split(";")[2];
					strings.add("Categoría: "+cat+"\nPregunta: "+preg+"\nEstado: "+estado);
					if(estado.contains("Aceptada")) arr_images.add(R.drawable.aceptada);
					else if(estado.contains("Rechazada")) arr_images.add(R.drawable.rechazada);
					else if(estado.contains("Pendiente")) arr_images.add(R.drawable.pendiente);
				}
			}
			else
			{
				strings.add("No has enviado ninguna pregunta final");
				arr_images.add(R.drawable.finalbomb);
			}
			// The list layout replaces the loading layout only once every row has been built.
			setContentView(R.layout.activity_estadisticas);
			lv = (ListView)findViewById(R.id.list_stats);
			lv.setAdapter(new MyAdapter(PerfilActivity.this, R.layout.row, strings));
		}
		catch(Exception e)
		{
			// Null replies, missing fields and non-numeric counts all end here.
			e.printStackTrace();
			Toast.makeText(PerfilActivity.this, "No se pudo cargar el perfil", Toast.LENGTH_LONG).show();
			finish();
		}
	}	
}

/**
 * Integer percentage truncated toward zero: 2 of 3 gives 200 / 3 = 66. A zero on either side
 * returns "0" without dividing, which avoids division by zero when total is 0.
 */
private String porcentaje(String aciertos, String total){
	int numAciertos = Integer.parseInt(aciertos.trim());
	int numTotal = Integer.parseInt(total.trim());
	if(numAciertos!=0 && numTotal!=0) return Integer.toString((numAciertos*100)/numTotal);
	else return "0";
}
}
