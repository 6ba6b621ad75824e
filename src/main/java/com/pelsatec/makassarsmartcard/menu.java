/*
 * Opens kartu from four launcher buttons, each wired in onCreate to a fixed purpose string that
 * travels as the "untuk" extra.
 */
package com.pelsatec.makassarsmartcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Launcher. Each button opens kartu with the "untuk" purpose that kartu sends to the server as
 * "for" and switches on when the reply comes.
 */
public class menu extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        pilih(R.id.btnktp, "ktp");
        pilih(R.id.btnbkd, "bkd");
        pilih(R.id.btnmedic, "cure");
        pilih(R.id.btnpbb, "tax");
    }

    /**
     * Binds one button. untuk is final so the anonymous listener can capture it. An id missing
     * from the layout makes findViewById return null, and the call then throws.
     */
    private void pilih(int tombol, final String untuk) {
        findViewById(tombol).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(menu.this, kartu.class).putExtra("untuk", untuk));
            }
        });
    }
}
