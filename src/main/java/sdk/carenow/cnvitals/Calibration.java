package sdk.carenow.cnvitals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/** The step before the measurement: the user covers the camera, then Start opens VitalSignsProcess. */
public class Calibration extends AppCompatActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_calibration);
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), VitalSignsProcess.class);
                startActivity(intent);
            }
        });
    }
}
