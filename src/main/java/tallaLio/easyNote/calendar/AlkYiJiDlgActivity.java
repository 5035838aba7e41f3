/*
 * Shows a dialog-style screen with two image headings and two texts, taken from the "yi_context"
 * and "ji_context" string extras of the launching intent. The btn_setting view closes it through
 * the base class's closeAnimation. startAnimation runs only after every view has been filled in.
 */
package tallaLio.easyNote.calendar;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetra.view.AlkTranslateDlgActivity;

public class AlkYiJiDlgActivity extends AlkTranslateDlgActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alk_yiji_dlg);

        ImageView tv_yi_title = (ImageView) findViewById(R.id.alk_yi_title);
        ImageView tv_ji_title = (ImageView) findViewById(R.id.alk_ji_title);
        tv_yi_title.setImageResource(R.drawable.alk_yi);
        tv_ji_title.setImageResource(R.drawable.alk_ji);

        TextView tv_yi = (TextView) findViewById(R.id.alk_yi);
        tv_yi.setText(getIntent().getStringExtra("yi_context"));

        TextView tv_ji = (TextView) findViewById(R.id.alk_ji);
        tv_ji.setText(getIntent().getStringExtra("ji_context"));

        findViewById(R.id.btn_setting).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closing goes through the base class animation instead of finishing the
                        // activity directly here.
                        closeAnimation();
                    }
                });

        startAnimation();
    }

}
