/*
 * Lists a patient's medical records, taken from a JSON string in the "string" extra. onCreate
 * parses it into pelsatec, fills the patient's NIK and name, and starts the loading-frame timer
 * and the photo download. Unless jumlah is "0", it turns each element of the "data" array into a
 * row map for a SimpleAdapter. Tapping a row reads the texts back from that row's views and opens
 * medicresult with them as numbered extras. DownloadImageTask cancels the timer through the shared
 * countDownTimer field when the photo arrives.
 */
package com.pelsatec.makassarsmartcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class medic extends Activity {
	String jumlah,contohjson;
	/**
	 * Parsed form of the incoming extra, read again after the first try block for the "data"
	 * array.
	 */
	JSONObject pelsatec;
	JSONArray data;
	TextView nomedic;
	ListView daftarlist;
	private CountDownTimer countDownTimer;
	private final long startTime = 10000;
	private final long interval = 250;
	private int ayana = 1;
	ImageView gambar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medic);
		Intent yukirin = getIntent();
		String mariko = yukirin.getStringExtra("string").toString();

		try {
			pelsatec = new JSONObject(mariko);
			// jumlah is kept as text and compared below as a string: "0" shows the no-record text,
			// while "3" builds the list from data.
			jumlah = pelsatec.getString("jumlah");
			TextView nikpasien = (TextView) findViewById(R.id.nikpasien);
			nikpasien.setText(pelsatec.getString("nik"));
			TextView namalengkappasien = (TextView) findViewById(R.id.namalengkappasien);
			namalengkappasien.setText(pelsatec.getString("namaLengkap"));
			
			gambar = (ImageView) findViewById(R.id.fotopasien);
			gambar.setImageResource(R.drawable.loadfoto1);
			// The timer is started before the download, and onPostExecute cancels it through
			// countDownTimer.
			countDownTimer = new MyCountDownTimer(startTime, interval);
			countDownTimer.start();
			String web = getResources().getString(R.string.website);
			new DownloadImageTask(gambar).execute(web+"/img/foto/"+pelsatec.getString("foto"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Picks the list or the no-record text: the branch shows one view and sets the other to
		// GONE, so it never shows both.
		if(!jumlah.equals("0")){
		
			try {
				data = pelsatec.getJSONArray("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
			// One map per record. A record lacking any key read below throws inside the try, so
			// its partly filled map is never added and that row is left out of mylist.
			for (int i = 0; i < data.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();

				// This local JSONObject hides the ayana counter field inside the loop, so the
				// timer's frame counter is not touched here.
				JSONObject ayana;
				try {
					ayana = data.getJSONObject(i);
					map.put("nama", ayana.getString("namaLengkap"));
					map.put("tanggal", ayana.getString("tglperiksa"));
					map.put("id", ayana.getString("id"));
					// "tanggal" and "tglPeriksa" carry the same tglperiksa value, bound to two
					// different views of the row.
					map.put("tglPeriksa", ayana.getString("tglperiksa"));
					map.put("spesialis", ayana.getString("spesialis"));
					map.put("nikDokter", ayana.getString("nikdokter"));
					map.put("diagnosa", ayana.getString("diagnosa"));
					map.put("resep", ayana.getString("obat"));
					map.put("ket", ayana.getString("keterangan"));
					map.put("fotodokter", ayana.getString("fotodokter"));
					// Stores the health drawable's resource id as text, a form SimpleAdapter can
					// bind as an image resource.
					map.put("foto", Integer.toString(R.drawable.health));
					mylist.add(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Keys and view ids pair up by position: the nth key fills the nth view of
			// R.layout.isi, e.g. "resep", holding the obat value, goes to resepDokter. Reordering
			// one array without the other shifts every later field.
			ListAdapter daftar = new SimpleAdapter(this, mylist, R.layout.isi,
					new String[] { "nama", "spesialis", "tanggal", "foto", "id", "tglPeriksa", "nikDokter", "fotodokter", "diagnosa", "resep", "ket"},
					new int[] { R.id.namaDokter, R.id.spesialisDokter, R.id.tglPeriksa, R.id.fotoDokter, R.id.idmedic, R.id.tglPeriksaDokter, R.id.nikDokter, R.id.fotoDok, R.id.diagnosaDokter, R.id.resepDokter, R.id.ketDokter });
			daftarlist = (ListView) findViewById(R.id.lv);
			daftarlist.setAdapter(daftar);
			daftarlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Values come back from the tapped row's views rather than from mylist, so
					// each extra depends on the view ids bound by the adapter.
					final String idmedic = ((TextView)view.findViewById(R.id.idmedic)).getText().toString();
					final String nikdokter = ((TextView)view.findViewById(R.id.nikDokter)).getText().toString();
					final String spesialisDokter = ((TextView)view.findViewById(R.id.spesialisDokter)).getText().toString();
					final String namaDokter = ((TextView)view.findViewById(R.id.namaDokter)).getText().toString();
					final String tglPeriksa = ((TextView)view.findViewById(R.id.tglPeriksaDokter)).getText().toString();
					final String diagnosa = ((TextView)view.findViewById(R.id.diagnosaDokter)).getText().toString();
					final String resep = ((TextView)view.findViewById(R.id.resepDokter)).getText().toString();
					final String ket = ((TextView)view.findViewById(R.id.ketDokter)).getText().toString();
					final String fotodok = ((TextView)view.findViewById(R.id.fotoDok)).getText().toString();
					// medicresult reads these numbered keys: "2" namaDokter, "4" tglPeriksa, "5"
					// diagnosa, "6" resep, "7" ket, "8" spesialisDokter and "9" fotodok. Changing
					// a number here needs the same change there.
					Intent medic1 = new Intent(medic.this, medicresult.class);
					medic1.putExtra("1",idmedic);
					medic1.putExtra("2",namaDokter);
					medic1.putExtra("3",nikdokter);
					medic1.putExtra("4",tglPeriksa);
					medic1.putExtra("5",diagnosa);
					medic1.putExtra("6",resep);
					medic1.putExtra("7",ket);
					medic1.putExtra("8",spesialisDokter);
					medic1.putExtra("9",fotodok);
					startActivity(medic1);
				}
			});
			daftarlist.setVisibility(View.VISIBLE);
			nomedic = (TextView) findViewById(R.id.nomedicrecord);
			nomedic.setVisibility(View.GONE);
			
		}else{
			daftarlist = (ListView) findViewById(R.id.lv);
			daftarlist.setVisibility(View.GONE);
			nomedic = (TextView) findViewById(R.id.nomedicrecord);
			nomedic.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Same looping loading animation as in ktp: five frames at 250 ms each, restarted on every
	 * finish until DownloadImageTask cancels it.
	 */
	class MyCountDownTimer extends CountDownTimer{
		public MyCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
			ayana = 1;
		}

		@Override
		public void onFinish() {
			countDownTimer.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Steps 1 to 5 show loadfoto1 to loadfoto4 and then loadfoto6; any other value takes
			// the last branch and resets to 1.
			if(ayana==1){
				gambar.setImageResource(R.drawable.loadfoto1);
				ayana=2;
			}else if(ayana==2){
				gambar.setImageResource(R.drawable.loadfoto2);
				ayana=3;
			}else if(ayana==3){
				gambar.setImageResource(R.drawable.loadfoto3);
				ayana=4;
			}else if(ayana==4){
				gambar.setImageResource(R.drawable.loadfoto4);
				ayana=5;
			}else{
				gambar.setImageResource(R.drawable.loadfoto6);
				ayana=1;
			}
			
		}
		
	}
	
	
	/**
	 * Downloads the patient photo off the UI thread, printing any failure and returning null.
	 * onPostExecute then stops the timer before showing the result.
	 */
	private class DownloadImageTask extends AsyncTask<String,Void,Bitmap>{
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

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

		protected void onPostExecute(Bitmap result) {
			countDownTimer.cancel();
			bmImage.setImageBitmap(result);
		}
	}
	
}
