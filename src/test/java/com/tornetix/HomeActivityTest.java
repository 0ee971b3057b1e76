/*
 * Builds the menu under Robolectric, clicks each button and checks the intent that the activity's
 * shadow recorded for it.
 */
package com.tornetix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void eachButtonOpensItsScreen() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		((EditText) home.findViewById(R.id.nombre)).setText("ana");

		home.findViewById(R.id.perfil).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so the later call sees
		// only the round's intent.
		Intent perfil = shadowOf(home).getNextStartedActivity();
		assertEquals(PerfilActivity.class.getName(), perfil.getComponent().getClassName());
		// The name typed before the click comes through, since the listener reads the field only
		// when clicked.
		assertEquals("ana", perfil.getStringExtra("usuario"));

		home.findViewById(R.id.jugar).performClick();
		assertEquals(LastActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
