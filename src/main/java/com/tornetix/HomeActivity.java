/*
 * Shows the menu and starts one of two screens on a click: the profile screen, carrying under the
 * extra "usuario" the name field's text as it reads at that moment, or the final round with no
 * extras.
 */
package com.tornetix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * The main menu: the player's name, a button to that player's profile and one to the final round.
 */
public class HomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Final so the profile listener can read the field when clicked rather than when the
		// screen is built.
		final EditText nombre = (EditText) findViewById(R.id.nombre);
		findViewById(R.id.perfil).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, PerfilActivity.class);
				intent.putExtra("usuario", nombre.getText().toString());
				startActivity(intent);
			}
		});
		findViewById(R.id.jugar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, LastActivity.class));
			}
		});
	}
}
