/*
 * Shows one medical examination chosen in the medic list. The doctor's name, specialty, date,
 * diagnosa, resep and ket come from numbered string extras and go into text views. The photo named
 * by extra "9" is fetched under the website's /img/foto/ path. Meanwhile MyCountDownTimer cycles
 * loading frames in the same ImageView, until DownloadImageTask cancels it through countDownTimer
 * and shows the bitmap.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class medicresult extends Activity {
	private CountDownTimer countDownTimer;
	private final long startTime = 10000;
	private final long interval = 250;
	private int ayana = 1;
	ImageView gambar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicresult);
		Intent yukirin = getIntent();
		// Keys follow the numbering medic puts into the Intent; they are read out of numeric
		// order, but each one is paired with its own view below.
		String namadokter = yukirin.getStringExtra("2");
		String spesialis = yukirin.getStringExtra("8");
		String tglperiksa = yukirin.getStringExtra("4");
		String diagnosa = yukirin.getStringExtra("5");
		String resep = yukirin.getStringExtra("6");
		String ket = yukirin.getStringExtra("7");
		String foto = yukirin.getStringExtra("9");
		
		TextView rnamadokter = (TextView) findViewById(R.id.namaDokter);
		TextView rspesialis = (TextView) findViewById(R.id.spesialisDokter);
		TextView rtglperiksa = (TextView) findViewById(R.id.tglPeriksaMedic);
		TextView rdiagnosa = (TextView) findViewById(R.id.diagnosaMedic);
		TextView rresep = (TextView) findViewById(R.id.resepmedic);
		TextView rket = (TextView) findViewById(R.id.ketmedic);
		
		rnamadokter.setText(namadokter);
		rspesialis.setText(spesialis);
		rtglperiksa.setText(tglperiksa);
		rdiagnosa.setText(diagnosa);
		rresep.setText(resep);
		rket.setText(ket);
		
		gambar = (ImageView) findViewById(R.id.fotoPemeriksa);
		// The first frame appears at once, before the first 250 ms tick.
		gambar.setImageResource(R.drawable.loadfoto1);
		countDownTimer = new MyCountDownTimer(startTime, interval);
		countDownTimer.start();
		String web = getResources().getString(R.string.website);
		// String concatenation turns a missing "9" extra into the text null inside the path.
		new DownloadImageTask(gambar).execute(web+"/img/foto/"+foto);
		
		// Closes this screen, which brings back the medic list still waiting below it.
		Button kembali = (Button) findViewById(R.id.button);
		kembali.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	/**
	 * Loops: after each 10000 ms run onFinish restarts the same timer, so the frames keep changing
	 * until onPostExecute cancels it.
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
			// Values 1 to 5 show loadfoto1 to loadfoto4 and then loadfoto6, then reset to 1; five
			// ticks make one 1250 ms round.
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
	
	private class DownloadImageTask extends AsyncTask<String,Void,Bitmap>{
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}
		
		@Override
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
		 * Cancelling first keeps a pending tick from replacing the downloaded image.
		 */
		protected void onPostExecute(Bitmap result) {
			countDownTimer.cancel();
			bmImage.setImageBitmap(result);
		}
		
	}
	
}
