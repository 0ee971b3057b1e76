/*
 * Opens the profile screen for a named player against the rule's quiz server, waits for its stats
 * list and checks every row's text and icon. The first seven rows are the category hit rates in a
 * fixed order, followed by the sent questions with a status icon each, or by two placeholder rows
 * with their own icons when there are none.
 */
package com.tornetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PerfilActivityTest {

	@Rule
	public QuizServerRule server = new QuizServerRule();

	@Test
	public void showsRatesAndSentQuestionsWithTheirIcons() throws Exception {
		ListView list = perfil("ana");
		// Only the first question row is checked in full; the others only by the status they end
		// with.
		String[] rows = {"75 % de aciertos en Geografía", "50 % de aciertos en Deportes", "0 % de aciertos en Arte",
				"100 % de aciertos en Ciencia", "66 % de aciertos en Entretenimiento", "0 % de aciertos en Historia",
				"50 % de aciertos en Miscelánea", "Categoría: Geografía\nPregunta: ¿Capital de Italia?\nEstado: Aceptada",
				"Estado: Rechazada", "Estado: Pendiente", "Estado: Aceptada", "Estado: Rechazada", "Estado: Pendiente"};
		int[] icons = {R.drawable.geo, R.drawable.deportes, R.drawable.arte, R.drawable.ciencia, R.drawable.ent,
				R.drawable.hist, R.drawable.misc, R.drawable.aceptada, R.drawable.rechazada, R.drawable.pendiente,
				R.drawable.aceptada, R.drawable.rechazada, R.drawable.pendiente};
		assertRows(list, rows, icons);
	}

	@Test
	public void playerWithNothingSentGetsPlaceholders() throws Exception {
		ListView list = perfil("luis");
		String[] rows = {"0 % de aciertos en Geografía", "0 % de aciertos en Deportes", "0 % de aciertos en Arte",
				"0 % de aciertos en Ciencia", "0 % de aciertos en Entretenimiento", "0 % de aciertos en Historia",
				"0 % de aciertos en Miscelánea", "No has enviado ninguna pregunta", "No has enviado ninguna pregunta final"};
		int[] icons = {R.drawable.geo, R.drawable.deportes, R.drawable.arte, R.drawable.ciencia, R.drawable.ent,
				R.drawable.hist, R.drawable.misc, R.drawable.bomb64, R.drawable.finalbomb};
		assertRows(list, rows, icons);
	}

	private ListView perfil(String usuario) throws Exception {
		Intent intent = new Intent().putExtra("usuario", usuario);
		// setup() takes the activity through create, start and resume, with the name in the same
		// extra the menu sends.
		final PerfilActivity activity = Robolectric.buildActivity(PerfilActivity.class, intent).setup().get();
		// The list is looked up until it exists, which is taken as the server's answers having
		// been shown.
		QuizServerRule.waitFor(() -> activity.findViewById(R.id.list_stats) != null);
		return (ListView) activity.findViewById(R.id.list_stats);
	}

	/** Each row ends with its text and shows its icon. */
	private static void assertRows(ListView list, String[] rows, int[] icons) {
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			// A null convertView makes the adapter build each row afresh.
			View row = list.getAdapter().getView(i, null, list);
			String text = ((TextView) row.findViewById(R.id.cats)).getText().toString();
			// endsWith lets a row carry leading text; the actual text is the failure message.
			assertTrue(text, text.endsWith(rows[i]));
			// The icon is matched by the resource id the shadow recorded when the drawable was
			// made.
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
		}
	}
}
