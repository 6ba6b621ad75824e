/*
 * Shows one identity record taken from the launching Intent's string extras: "nama", "nik" and
 * keys "1" to "29" are copied into their text views, then a photo is fetched from the server.
 * While the photo loads, MyCountDownTimer flips the same ImageView through loading frames. When
 * the fetch ends, DownloadImageTask cancels that timer through the shared countDownTimer field and
 * shows the bitmap. Both inner classes write to gambar, and the timer also shares the ayana
 * counter with the activity.
 */
package com.pelsatec.makassarsmartcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class ktp extends Activity {
	private CountDownTimer countDownTimer;
	/**
	 * One timer run lasts 10000 ms; with the 250 ms interval below that is about 40 ticks before
	 * onFinish starts it again.
	 */
	private final long startTime = 10000;
	private final long interval = 250;
	/**
	 * Frame counter for the loading animation, cycling 1 to 5; MyCountDownTimer's constructor
	 * resets it to 1.
	 */
	private int ayana = 1;
	ImageView gambar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ktp);
		
		// The numbered keys map to views by position alone, so the sender must use the same
		// numbering, e.g. key "11" lands in nokk and key "25" in goldarah.
		Intent yukirin = getIntent();
		TextView nama = (TextView)findViewById(R.id.namalengkap);
		nama.setText(yukirin.getStringExtra("nama"));
		TextView nik = (TextView)findViewById(R.id.nik);
		nik.setText(yukirin.getStringExtra("nik"));
		TextView text1 = (TextView)findViewById(R.id.jeniskelamin);
		text1.setText(yukirin.getStringExtra("1"));
		TextView text2 = (TextView)findViewById(R.id.tempatlahir);
		text2.setText(yukirin.getStringExtra("2"));
		TextView text3 = (TextView)findViewById(R.id.tgllahir);
		text3.setText(yukirin.getStringExtra("3"));
		TextView text4 = (TextView)findViewById(R.id.noaktalahir);
		text4.setText(yukirin.getStringExtra("4"));
		TextView text5 = (TextView)findViewById(R.id.agama);
		text5.setText(yukirin.getStringExtra("5"));
		TextView text6 = (TextView)findViewById(R.id.statuskawin);
		text6.setText(yukirin.getStringExtra("6"));
		TextView text7 = (TextView)findViewById(R.id.noaktakawin);
		text7.setText(yukirin.getStringExtra("7"));
		TextView text8 = (TextView)findViewById(R.id.tglkawin);
		text8.setText(yukirin.getStringExtra("8"));
		TextView text9 = (TextView)findViewById(R.id.noaktacerai);
		text9.setText(yukirin.getStringExtra("9"));
		TextView text10 = (TextView)findViewById(R.id.tglcerai);
		text10.setText(yukirin.getStringExtra("10"));
		TextView text11 = (TextView)findViewById(R.id.nokk);
		text11.setText(yukirin.getStringExtra("11"));
		TextView text12 = (TextView)findViewById(R.id.pendidikan);
		text12.setText(yukirin.getStringExtra("12"));
		TextView text13 = (TextView)findViewById(R.id.jeniskerja);
		text13.setText(yukirin.getStringExtra("13"));
		TextView text14 = (TextView)findViewById(R.id.nmayah);
		text14.setText(yukirin.getStringExtra("14"));
		TextView text15 = (TextView)findViewById(R.id.nmibu);
		text15.setText(yukirin.getStringExtra("15"));
		TextView text16 = (TextView)findViewById(R.id.provinsi);
		text16.setText(yukirin.getStringExtra("16"));
		TextView text17 = (TextView)findViewById(R.id.kabupaten);
		text17.setText(yukirin.getStringExtra("17"));
		TextView text18 = (TextView)findViewById(R.id.kecamatan);
		text18.setText(yukirin.getStringExtra("18"));
		TextView text19 = (TextView)findViewById(R.id.kelurahan);
		text19.setText(yukirin.getStringExtra("19"));
		TextView text20 = (TextView)findViewById(R.id.alamat);
		text20.setText(yukirin.getStringExtra("20"));
		TextView text21 = (TextView)findViewById(R.id.rt);
		text21.setText(yukirin.getStringExtra("21"));
		TextView text22 = (TextView)findViewById(R.id.rw);
		text22.setText(yukirin.getStringExtra("22"));
		TextView text23 = (TextView)findViewById(R.id.desa);
		text23.setText(yukirin.getStringExtra("23"));
		TextView text24 = (TextView)findViewById(R.id.kdpos);
		text24.setText(yukirin.getStringExtra("24"));
		TextView text25 = (TextView)findViewById(R.id.goldarah);
		text25.setText(yukirin.getStringExtra("25"));
		TextView text26 = (TextView)findViewById(R.id.hubkel);
		text26.setText(yukirin.getStringExtra("26"));
		TextView text27 = (TextView)findViewById(R.id.cacat);
		text27.setText(yukirin.getStringExtra("27"));
		TextView text28 = (TextView)findViewById(R.id.tglpemktp);
		text28.setText(yukirin.getStringExtra("28"));
		TextView text29 = (TextView)findViewById(R.id.statusktp);
		text29.setText(yukirin.getStringExtra("29"));
		
		gambar = (ImageView) findViewById(R.id.fotoktp);
		// Shows the first loading frame at once, before the first 250 ms tick.
		gambar.setImageResource(R.drawable.loadfoto1);
		// countDownTimer is assigned here, in onCreate; onPostExecute, which cannot run before
		// onCreate returns, cancels the timer through this field.
		countDownTimer = new MyCountDownTimer(startTime, interval);
		countDownTimer.start();
		String web = getResources().getString(R.string.website);
		// The path is the website string resource, then "/img/foto/", then the "foto" extra; with
		// a resource value W and a foto of p.jpg the request goes to W/img/foto/p.jpg.
		new DownloadImageTask(gambar).execute(web+"/img/foto/"+yukirin.getStringExtra("foto"));
		
	}
	
	private class DownloadImageTask extends AsyncTask<String,Void,Bitmap>{
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		/**
		 * Only urls[0] is used. Any exception while opening or decoding is printed and leaves
		 * mIcon11 null, so the method returns null rather than throwing.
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
		 * Runs on the UI thread after doInBackground. The timer is cancelled first so no later
		 * tick replaces the bitmap; a null result is passed on to the view as it is.
		 */
		protected void onPostExecute(Bitmap result) {
			countDownTimer.cancel();
			bmImage.setImageBitmap(result);
		}
	}
	
	class MyCountDownTimer extends CountDownTimer{
		public MyCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
			ayana = 1;
		}

		@Override
		public void onFinish() {
			// countDownTimer holds this same instance, so the animation loops in full 10000 ms
			// runs until DownloadImageTask cancels it.
			countDownTimer.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Steps 1 to 5 show loadfoto1 to loadfoto4 and then loadfoto6, so one round takes 5 ×
			// 250 = 1250 ms; any value outside 1 to 4 falls to the last branch and resets to 1.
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
}
