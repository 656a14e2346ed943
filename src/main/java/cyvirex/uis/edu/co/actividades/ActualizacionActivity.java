/*
 * Shows a portrait screen with the update-required title and one button whose only action is to
 * finish the screen.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Aviso de que el servicio exige una versión más nueva de la aplicación; solo permite salir.
 */
public class ActualizacionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actualizacion);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
        getSupportActionBar().setTitle(getString(R.string.actualizacionRequerida));
        findViewById(R.id.btnSalir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this screen is closed; no other screen is started from here.
                finish();
            }
        });
    }
}
