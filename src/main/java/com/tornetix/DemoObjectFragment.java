package com.tornetix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * One page of the final round. The pager creates the ten pages in order, so each page takes the
 * next number n (1 to 10): its bar is pb{n}, its label tv{n % 10}, and it shows question n % 10,
 * the index that the lost screen gives button "n.". Typing that question's answer marks it in
 * LastActivity.correct, counts it in win and locks the field; ten right answers win the round.
 */
public class DemoObjectFragment extends Fragment {

	public static ProgressBar pb1, pb2, pb3, pb4, pb5, pb6, pb7, pb8, pb9, pb10;
	public static TextView tv0, tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9;
	public static Vibrator vibrator;
	public static InterstitialAd interstitial;
	public static int pbcount, tvCount, count, win;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View page = inflater.inflate(R.layout.fragment_collection_object, container, false);
		// count is static and only ever incremented here, so a page's number follows the order
		// pages are created, not its pager position.
		final int n = ++count;
		ProgressBar pb = (ProgressBar) page.findViewById(R.id.progreso);
		TextView tv = (TextView) page.findViewById(R.id.tiempo);
		switch (n) {
		case 1: pb1 = pb; tv1 = tv; break;
		case 2: pb2 = pb; tv2 = tv; break;
		case 3: pb3 = pb; tv3 = tv; break;
		case 4: pb4 = pb; tv4 = tv; break;
		case 5: pb5 = pb; tv5 = tv; break;
		case 6: pb6 = pb; tv6 = tv; break;
		case 7: pb7 = pb; tv7 = tv; break;
		case 8: pb8 = pb; tv8 = tv; break;
		case 9: pb9 = pb; tv9 = tv; break;
		case 10: pb10 = pb; tv0 = tv; break;
		}
		((TextView) page.findViewById(R.id.pregunta)).setText(LastActivity.preguntas.get(n % 10));
		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		// Only the first page makes and loads the interstitial, so a round asks for one ad, not
		// ten.
		if (n == 1) {
			interstitial = new InterstitialAd(getActivity());
			interstitial.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
		}
		final EditText respuesta = (EditText) page.findViewById(R.id.respuesta);
		respuesta.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				int i = n % 10;
				// The check on correct means that setting the same answer again counts nothing
				// more. Both sides are trimmed and compared without case.
				if (LastActivity.correct.get(i) || !s.toString().trim().equalsIgnoreCase(LastActivity.respuestas.get(i).trim())) return;
				LastActivity.correct.set(i, true);
				respuesta.setEnabled(false);
				// win is static and shared by all ten pages, so it is the round's total.
				if (++win == 10) {
					// The countdown is cancelled before this activity finishes, so it does not run
					// on after the round is won.
					LastActivity.timer.cancel();
					Toast.makeText(getActivity(), "¡Has ganado la ronda final!", Toast.LENGTH_SHORT).show();
					getActivity().finish();
					startActivity(new Intent(getActivity(), HomeActivity.class));
				}
			}
		});
		return page;
	}
}
