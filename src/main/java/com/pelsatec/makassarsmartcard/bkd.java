/*
 * Shows one record that arrives entirely as Intent string extras; kartu's "bkd" branch is the
 * sender shown here. onCreate copies the extras keyed "1" to "36" into thirty-six text views, one
 * key per view, and puts the bundled logo in the photo view as a placeholder. It then builds a
 * photo URL from the website string resource and the "foto" extra. It hands that URL to
 * DownloadImageTask, which fetches and decodes the image off the UI thread and sets it on the view
 * when done.
 */
package com.pelsatec.makassarsmartcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class bkd extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bkd);
        // The key numbers here must stay in step with the putExtra calls in kartu's "bkd" case,
        // where key "1" carries the JSON "nik" value. Reordering either side puts values under the
        // wrong views.
        Intent i = getIntent();
        final TextView bkd1 = (TextView) findViewById(R.id.valbkd1);
        bkd1.setText(i.getStringExtra("1"));
        // Key "2" is filled from NAMA_LENGKAP in kartu and lands in bkdnamalengkap rather than a
        // valbkd id; key "6" (NIP_BARU) likewise goes to bkdnipbaru.
        final TextView bkd2 = (TextView) findViewById(R.id.bkdnamalengkap);
        bkd2.setText(i.getStringExtra("2"));
        final TextView bkd3 = (TextView) findViewById(R.id.valbkd3);
        bkd3.setText(i.getStringExtra("3"));
        final TextView bkd4 = (TextView) findViewById(R.id.valbkd4);
        bkd4.setText(i.getStringExtra("4"));
        final TextView bkd5 = (TextView) findViewById(R.id.valbkd5);
        bkd5.setText(i.getStringExtra("5"));
        final TextView bkd6 = (TextView) findViewById(R.id.bkdnipbaru);
        bkd6.setText(i.getStringExtra("6"));
        final TextView bkd7 = (TextView) findViewById(R.id.valbkd7);
        bkd7.setText(i.getStringExtra("7"));
        final TextView bkd8 = (TextView) findViewById(R.id.valbkd8);
        bkd8.setText(i.getStringExtra("8"));
        final TextView bkd9 = (TextView) findViewById(R.id.valbkd9);
        bkd9.setText(i.getStringExtra("9"));
        final TextView bkd10 = (TextView) findViewById(R.id.valbkd10);
        bkd10.setText(i.getStringExtra("10"));
        final TextView bkd11 = (TextView) findViewById(R.id.valbkd11);
        bkd11.setText(i.getStringExtra("11"));
        final TextView bkd12 = (TextView) findViewById(R.id.valbkd12);
        bkd12.setText(i.getStringExtra("12"));
        final TextView bkd13 = (TextView) findViewById(R.id.valbkd13);
        bkd13.setText(i.getStringExtra("13"));
        final TextView bkd14 = (TextView) findViewById(R.id.valbkd14);
        bkd14.setText(i.getStringExtra("14"));
        final TextView bkd15 = (TextView) findViewById(R.id.valbkd15);
        bkd15.setText(i.getStringExtra("15"));
        final TextView bkd16 = (TextView) findViewById(R.id.valbkd16);
        bkd16.setText(i.getStringExtra("16"));
        final TextView bkd17 = (TextView) findViewById(R.id.valbkd17);
        bkd17.setText(i.getStringExtra("17"));
        final TextView bkd18 = (TextView) findViewById(R.id.valbkd18);
        bkd18.setText(i.getStringExtra("18"));
        final TextView bkd19 = (TextView) findViewById(R.id.valbkd19);
        bkd19.setText(i.getStringExtra("19"));
        final TextView bkd20 = (TextView) findViewById(R.id.valbkd20);
        bkd20.setText(i.getStringExtra("20"));
        final TextView bkd21 = (TextView) findViewById(R.id.valbkd21);
        bkd21.setText(i.getStringExtra("21"));
        final TextView bkd22 = (TextView) findViewById(R.id.valbkd22);
        bkd22.setText(i.getStringExtra("22"));
        final TextView bkd23 = (TextView) findViewById(R.id.valbkd23);
        bkd23.setText(i.getStringExtra("23"));
        final TextView bkd24 = (TextView) findViewById(R.id.valbkd24);
        bkd24.setText(i.getStringExtra("24"));
        final TextView bkd25 = (TextView) findViewById(R.id.valbkd25);
        bkd25.setText(i.getStringExtra("25"));
        final TextView bkd26 = (TextView) findViewById(R.id.valbkd26);
        bkd26.setText(i.getStringExtra("26"));
        final TextView bkd27 = (TextView) findViewById(R.id.valbkd27);
        bkd27.setText(i.getStringExtra("27"));
        final TextView bkd28 = (TextView) findViewById(R.id.valbkd28);
        bkd28.setText(i.getStringExtra("28"));
        final TextView bkd29 = (TextView) findViewById(R.id.valbkd29);
        bkd29.setText(i.getStringExtra("29"));
        final TextView bkd30 = (TextView) findViewById(R.id.valbkd30);
        bkd30.setText(i.getStringExtra("30"));
        final TextView bkd31 = (TextView) findViewById(R.id.valbkd31);
        bkd31.setText(i.getStringExtra("31"));
        final TextView bkd32 = (TextView) findViewById(R.id.valbkd32);
        bkd32.setText(i.getStringExtra("32"));
        final TextView bkd33 = (TextView) findViewById(R.id.valbkd33);
        bkd33.setText(i.getStringExtra("33"));
        final TextView bkd34 = (TextView) findViewById(R.id.valbkd34);
        bkd34.setText(i.getStringExtra("34"));
        final TextView bkd35 = (TextView) findViewById(R.id.valbkd35);
        bkd35.setText(i.getStringExtra("35"));
        final TextView bkd36 = (TextView) findViewById(R.id.valbkd36);
        bkd36.setText(i.getStringExtra("36"));
        // The logo shows until the download finishes and is then replaced whatever the outcome,
        // since onPostExecute sets the result without checking it.
        final ImageView foto = (ImageView) findViewById(R.id.fotobkd);
        foto.setImageResource(R.drawable.logo);
        String web = getResources().getString(R.string.website);
        // The URL is the website resource followed by "/img/foto/" and the "foto" extra, so a base
        // B and a foto of abc.jpg give B/img/foto/abc.jpg. kartu uses the same resource as the
        // base for its POST request. execute returns at once, and the image arrives later.
        new DownloadImageTask(foto).execute(web+"/img/foto/"+i.getStringExtra("foto"));
    }

    /**
     * Loads one image in the background and hands it to the ImageView given at construction; only
     * urls[0] is read.
     */
    private class DownloadImageTask extends AsyncTask<String,Void,Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Runs off the UI thread: opens the URL as a stream and lets BitmapFactory decode it. It
         * returns null when the data cannot be decoded or when any exception occurs, in which case
         * only a stack trace is printed.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon11;
        }

        /**
         * Runs on the UI thread, so the view can be touched here; a null result goes straight to
         * setImageBitmap.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
