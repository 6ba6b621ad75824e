/*
 * Reads an NFC tag's ID and opens a result screen based on what a web service returns for it.
 * onResume turns on foreground dispatch so discovered tags reach onNewIntent of this same
 * instance, and onPause turns it off. The first tag swaps the scanning animation for a loading
 * spinner and turns the tag ID into a hex string. After a short delay it starts kirimdata, which
 * posts that string with the "untuk" extra and reads the JSON reply. kirimdata's onPostExecute
 * opens medic, ktp, bkd or pbb according to "untuk", or shows a toast, and every path then
 * finishes this activity.
 */
package com.pelsatec.makassarsmartcard;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class kartu extends Activity {
    /**
     * Filled from NfcAdapter.getDefaultAdapter, which returns null on a device without NFC
     * hardware.
     */
    NfcAdapter adapter;
    Context ctx;
    DisplayMetrics displayMetrics;
    boolean writeMode;
    ImageView scanner, kartu, loaddata;
    TextView test;
    // tag baca
    Tag mytag;
    /**
     * tagid holds the spaced hex form made by rubah; untuk is the "untuk" extra, which kirimdata
     * sends as the "for" field and then uses to pick the next screen.
     */
    String tagid, untuk;
    PendingIntent pendingIntent;
    /**
     * A single filter for ACTION_TAG_DISCOVERED, passed with pendingIntent to
     * enableForegroundDispatch.
     */
    IntentFilter[] writeTagFilters;

    // animasi
    TranslateAnimation animation;
    RotateAnimation putar;
    Animation mengecil;

    //json
    Long long1;
    InputStream isr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kartu);
        untuk = getIntent().getStringExtra("untuk");
        test = (TextView) findViewById(R.id.textView5);

        //pembacaan nfc
        ctx = this;
        adapter = NfcAdapter.getDefaultAdapter(this);
        // The pending intent targets this same class with FLAG_ACTIVITY_SINGLE_TOP, so a tag found
        // while the activity is on top is delivered to onNewIntent instead of starting another
        // instance.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        tagDetected.addCategory(Intent.CATEGORY_DEFAULT);
        writeTagFilters = new IntentFilter[] { tagDetected };

        //animasi
        scanner = (ImageView) findViewById(R.id.scanner);
        kartu = (ImageView) findViewById(R.id.kartu);
        // Moves the scanner line straight down: x stays at 0 while y goes from 0 to 0.9 of the
        // parent's height.
        animation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE,0.0f , TranslateAnimation.ABSOLUTE,0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT,0.0f,TranslateAnimation.RELATIVE_TO_PARENT,0.9f
        );
        // Each pass takes 3000 ms, and REVERSE with INFINITE repeats sweeps it down and back up, a
        // full cycle every 6 seconds, until onNewIntent clears it.
        animation.setDuration(3000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        scanner.startAnimation(animation);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade);
        kartu.startAnimation(anim);

        loaddata = (ImageView) findViewById(R.id.loaddata);
        // One full turn around the view's own centre every 2000 ms, repeated without end; it
        // starts only in onNewIntent once a tag is read.
        putar = new RotateAnimation(
                0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        putar.setInterpolator(new LinearInterpolator());
        putar.setRepeatCount(Animation.INFINITE);
        putar.setDuration(2000);

        mengecil = AnimationUtils.loadAnimation(this, R.anim.kecil);
        // Used for the dp-to-pixel conversion when the card image is resized in onNewIntent.
        displayMetrics = getResources().getDisplayMetrics();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only tag-discovered intents count, and only the first one, since mytag is set below and
        // nothing in this class sets it back to null.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()) && mytag == null) {
            TextView ket = (TextView) findViewById(R.id.ketloading);
            ket.setText("Mangambil Data Kartu...");
            // Converts 150 dp to pixels, adding 0.5 so the int cast rounds to nearest: density 2.0
            // gives 300.5, stored as 300, and density 1.5 gives 225.5, stored as 225.
            kartu.getLayoutParams().width = (int) (150 * displayMetrics.density + 0.5);
            // The running animations are cleared and the scanner line hidden before the shrink
            // animation and the spinner take over.
            kartu.clearAnimation();
            scanner.clearAnimation();
            scanner.setVisibility(ImageView.GONE);
            kartu.setAnimation(mengecil);
            loaddata.setVisibility(ImageView.VISIBLE);
            loaddata.startAnimation(putar);
            // The Tag comes from the EXTRA_TAG extra; its ID bytes become tagid, which the delayed
            // Runnable below reads.
            mytag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            byte[] id = mytag.getId();
            tagid = rubah(id);
            // The request starts 700 ms later, on the UI thread, which then launches the
            // AsyncTask. Only the first tag read schedules a request; kartu closes once it returns.
            kartu.postDelayed(new Runnable() {
                public void run() {
                    kirimdata kirim = new kirimdata();
                    kirim.execute(tagid);
                }
            }, 700);
        }
    }

    /**
     * Formats bytes as lowercase hex pairs joined by single spaces, walking from the last byte to
     * the first so the order is reversed. Each byte is masked with 0xff to get 0 to 255, and
     * values below 0x10 get a leading zero. Example: bytes 04 A1 3F give "3f a1 04"; an empty
     * array gives an empty string.
     */
    private String rubah(byte[] arByte) {
        StringBuilder sb = new StringBuilder();
        for (int i = arByte.length - 1; i >= 0; --i) {
            int b = arByte[i] & 0xff;
            if (b < 0x10) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(b));
            if (i > 0) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Dispatch is off here and on again in onResume, so tags are routed to this activity only
     * while it is in the foreground.
     */
    public void onPause() {
        super.onPause();
        adapter.disableForegroundDispatch(this);
    }

    public void onResume()
    { super.onResume();
        WriteModeOn();
    }

    private void WriteModeOn()
    {
        writeMode = true;
        adapter.enableForegroundDispatch(this, pendingIntent, writeTagFilters, null);
    }

    /**
     * Posts the tag ID and reads the reply off the UI thread, then routes to the next screen on
     * the UI thread. It leaves the outcome in hasil, the raw body in sb and the parsed reply in
     * json for onPostExecute.
     */
    private class kirimdata extends AsyncTask<String, Void, Void> {
        JSONObject json = null;
        StringBuilder sb;
        String hasil;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... a) {
            String idtaged = a[0];
            try {
                HttpClient httpclient = new DefaultHttpClient();
                String web = getResources().getString(R.string.website);
                // The endpoint is tagmobileV2.php under the same website resource that bkd uses
                // for photos; the form carries two fields, "tagid" and "for".
                HttpPost posting = new HttpPost(web+"/tagmobileV2.php");
                List<NameValuePair> tampung = new ArrayList<NameValuePair>(1);
                tampung.add(new BasicNameValuePair("tagid", idtaged));
                tampung.add(new BasicNameValuePair("for", untuk));
                posting.setEntity(new UrlEncodedFormEntity(tampung));
                HttpResponse respon = httpclient.execute(posting);
                HttpEntity entiti = respon.getEntity();
                isr = entiti.getContent();
                sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(isr), 65728);
                String line = null;
                // readLine drops line endings, so the reply lines are joined with nothing between
                // them before parsing.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                httpclient.getConnectionManager().shutdown();
                // The whole body must parse as one JSON object holding a "hasil" string; otherwise
                // an exception is thrown and caught below.
                json = new JSONObject(sb.toString());
                hasil = json.getString("hasil");
            } catch (Exception e) {
                hasil = "gagal";
               }
            return null;
        }

        protected void onPostExecute(Void a)
        {
            super.onPostExecute(a);
          // Three outcomes: "gagal" shows a fixed toast, "berhasil" opens the screen chosen by
          // untuk, and any other hasil value is itself shown as the toast text. All three end with
          // finish().
          if(hasil.equals("gagal"))
           {
               Toast.makeText(kartu.this, "Periksa Jaringan Internet Anda", Toast.LENGTH_LONG).show();
               finish();
           }
            else if(hasil.equals("berhasil"))
          {
            // Chosen by the same untuk value that was sent as "for". The "cure" and "tax" screens
            // get the raw reply text under "string", while "ktp" and "bkd" get one extra per JSON
            // field.
            switch (untuk) {
                case "cure":
                    Intent cure = new Intent(kartu.this,medic.class);
                    cure.putExtra("string",sb.toString());
                    startActivity(cure);
                    finish();
                    break;
                case "ktp":
                    Intent pelsatec = new Intent(kartu.this,ktp.class);
                    // Each getString throws JSONException when its key is absent, which stops the
                    // copying at that key. The later extras stay unset, but the ktp screen still
                    // starts.
                    try {
                        pelsatec.putExtra("nama",json.getString("namaLengkap"));
                        pelsatec.putExtra("nik",json.getString("nik"));
                        pelsatec.putExtra("1",json.getString("jenisKelamin"));
                        pelsatec.putExtra("2",json.getString("tempatLahir"));
                        pelsatec.putExtra("3",json.getString("tanggalLahir"));
                        pelsatec.putExtra("4",json.getString("nomorAktaLahir"));
                        pelsatec.putExtra("5",json.getString("agama"));
                        pelsatec.putExtra("6",json.getString("statusKawin"));
                        pelsatec.putExtra("7",json.getString("nomorAktaKawin"));
                        pelsatec.putExtra("8",json.getString("tanggalKawin"));
                        pelsatec.putExtra("9",json.getString("nomorAktaCerai"));
                        pelsatec.putExtra("10",json.getString("tanggalCerai"));
                        pelsatec.putExtra("11",json.getString("nomorKK"));
                        pelsatec.putExtra("12",json.getString("pendidikanAkhir"));
                        pelsatec.putExtra("13",json.getString("jenisPekerjaan"));
                        pelsatec.putExtra("14",json.getString("namaAyah"));
                        pelsatec.putExtra("15",json.getString("namaIbu"));
                        pelsatec.putExtra("16",json.getString("namaProvinsi"));
                        pelsatec.putExtra("17",json.getString("namaKabupaten"));
                        pelsatec.putExtra("18",json.getString("namaKecamatan"));
                        pelsatec.putExtra("19",json.getString("namaKelurahan"));
                        pelsatec.putExtra("20",json.getString("alamat"));
                        pelsatec.putExtra("21",json.getString("nomorRt"));
                        pelsatec.putExtra("22",json.getString("nomorRw"));
                        pelsatec.putExtra("23",json.getString("desa"));
                        pelsatec.putExtra("24",json.getString("kodePos"));
                        pelsatec.putExtra("25",json.getString("golonganDarah"));
                        pelsatec.putExtra("26",json.getString("hubunganKeluarga"));
                        pelsatec.putExtra("27",json.getString("penyandangCacat"));
                        pelsatec.putExtra("28",json.getString("tanggalPembuatanEktp"));
                        pelsatec.putExtra("29",json.getString("statusEktp"));
                        pelsatec.putExtra("foto",json.getString("foto"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(pelsatec);
                    finish();
                    break;
                case "bkd":
                    // These numbered keys are the ones bkd reads into its text views in the same
                    // order, so "2" and "6" must stay NAMA_LENGKAP and NIP_BARU to fill bkd's
                    // named views.
                    Intent bkd = new Intent(kartu.this,bkd.class);
                    try {
                        bkd.putExtra("1", json.getString("nik"));
                        bkd.putExtra("2", json.getString("NAMA_LENGKAP"));
                        bkd.putExtra("3", json.getString("GELAR_DEPAN"));
                        bkd.putExtra("4", json.getString("GELAR_BELAKANG"));
                        bkd.putExtra("5", json.getString("NIP_LAMA"));
                        bkd.putExtra("6", json.getString("NIP_BARU"));
                        bkd.putExtra("7", json.getString("JABATAN_STRUKTURAL"));
                        bkd.putExtra("8", json.getString("ESELON"));
                        bkd.putExtra("9", json.getString("TMT_1"));
                        bkd.putExtra("10", json.getString("JABATAN_F_UMUM"));
                        bkd.putExtra("11", json.getString("TMT_2"));
                        bkd.putExtra("12", json.getString("JABATAN_F_KHUSUS"));
                        bkd.putExtra("13", json.getString("TMT_3"));
                        bkd.putExtra("14", json.getString("GOLONGaN"));
                        bkd.putExtra("15", json.getString("PANGKAT"));
                        bkd.putExtra("16", json.getString("TMT_4"));
                        bkd.putExtra("17", json.getString("TEMPAT_LAHIR"));
                        bkd.putExtra("18", json.getString("PENDIDIKAN"));
                        bkd.putExtra("19", json.getString("TAHUN_LULUS"));
                        bkd.putExtra("20", json.getString("DIKLATPIM"));
                        bkd.putExtra("21", json.getString("TAHUN"));
                        bkd.putExtra("22", json.getString("UNIT_KERJA"));
                        bkd.putExtra("23", json.getString("GOL_DARAH"));
                        bkd.putExtra("24", json.getString("AGAMA"));
                        bkd.putExtra("25", json.getString("ALAMAT_RUMAH"));
                        bkd.putExtra("26", json.getString("DESA_KELURAHAN"));
                        bkd.putExtra("27", json.getString("NO_TELP"));
                        bkd.putExtra("28", json.getString("STATUS_PERNIKAHAN"));
                        bkd.putExtra("29", json.getString("NAMA_PASANGAN"));
                        bkd.putExtra("30", json.getString("NIP_SUAMI_ISTRI_JIKA_ADA"));
                        bkd.putExtra("31", json.getString("NAMA_ANAK1"));
                        bkd.putExtra("32", json.getString("TGL_LAHIR_1"));
                        bkd.putExtra("33", json.getString("NAMA_ANAK2"));
                        bkd.putExtra("34", json.getString("TGL_LAHIR_2"));
                        bkd.putExtra("35", json.getString("NAMA_ANAK3"));
                        bkd.putExtra("36", json.getString("TGL_LAHIR_3"));
                        bkd.putExtra("foto", json.getString("foto"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(bkd);
                    finish();
                    break;
                case "tax":
                    Intent pbb = new Intent(kartu.this,pbb.class);
                    pbb.putExtra("string",sb.toString());
                    startActivity(pbb);
                    finish();
                    break;
                // An unknown untuk value closes this screen without any message.
                default:
                    finish();
                    break;
            }
          }
          else
          {
              Toast.makeText(kartu.this, hasil, Toast.LENGTH_LONG).show();
              finish();
          }
        }
    }
}
