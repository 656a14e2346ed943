/*
 * Error screen shown after a failed load. The close button and the back and up actions only finish
 * it, while the retry button starts MainActivity and finishes this screen with a right slide
 * animation.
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

public class ProblemaActivity extends AppCompatActivity {

    /**
     * btnCerrar only closes this screen; btnAgain restarts from MainActivity.
     */
    private Button btnCerrar,btnAgain;


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed(){

        // Finishes without starting another screen, unlike the retry button.
        finish();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_problema);

        getSupportActionBar().setTitle(ProblemaActivity.this.getString(R.string.ups));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBar)));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        btnCerrar = (Button) findViewById(R.id.btnCerrar);
        btnAgain = (Button) findViewById(R.id.btnAgain);

        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();

            }
        });

        btnAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Retry starts over at MainActivity rather than the screen that failed, because no
                // student or period extras are passed.
                Intent i = new Intent(ProblemaActivity.this, MainActivity.class);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);

            }
        });


    }






}
