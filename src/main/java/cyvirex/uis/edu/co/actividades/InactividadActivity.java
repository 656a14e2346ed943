/*
 * Shows a portrait screen whose action bar title, subtitle and color come from resources, with two
 * buttons. The close button finishes it, and the enter button opens MainActivity in its place with
 * a left-slide transition. InstruccionesMatriculaActivity starts this screen when it has stayed
 * paused for five minutes.
 */
package cyvirex.uis.edu.co.actividades;

import cyvirex.uis.edu.co.R;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class InactividadActivity extends AppCompatActivity {

    private Button closeButton, enterButton;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back only finishes, so control returns to whatever activity lies beneath in the task.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inactividad);

        getSupportActionBar().setTitle(getString(R.string.meTrajiste));
        getSupportActionBar().setSubtitle(getString(R.string.subtituloInactivad));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        closeButton = (Button) findViewById(R.id.btnCerrar);
        enterButton = (Button) findViewById(R.id.btnIngresar);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InactividadActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing after the start removes this screen from the back stack, so back from
                // MainActivity does not return here.
                finish();
                // Called right after the start and finish, so the left-in and left-out animations
                // apply to this switch.
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
    }
}
