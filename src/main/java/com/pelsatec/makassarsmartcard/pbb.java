/*
 * Reads a JSON string passed in the launching intent and fills three text views from its "nik",
 * "namaLengkap" and "pbb" keys. It then starts a looping frame animation in the photo view while
 * an AsyncTask downloads the photo from the app's website, and the task stops the animation when
 * it finishes. If "jumlah" is not "0", each object of the "data" array becomes one row of the list
 * view, else the list is hidden and a placeholder text is shown instead.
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

public class pbb extends Activity {
	ListView daftarlist;
	ImageView gambar;
	JSONObject pelsatec;
	JSONArray data;
	String jumlah;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pbb);
		
		Intent yukirin = getIntent();
		String mariko = yukirin.getStringExtra("string").toString();
		
		try{
			pelsatec = new JSONObject(mariko);
			jumlah = pelsatec.getString("jumlah");
			
			TextView nikwp = (TextView)findViewById(R.id.nikwp);
			nikwp.setText(pelsatec.getString("nik"));
			
			TextView nama = (TextView)findViewById(R.id.namalengkapwp);
			nama.setText(pelsatec.getString("namaLengkap"));
			
			TextView total = (TextView)findViewById(R.id.pbbtotal);
			total.setText(pelsatec.getString("pbb"));
			
			gambar = (ImageView)findViewById(R.id.fotowajibpajak);
			gambar.setImageResource(R.drawable.loadfoto1);
			// The timer must be created before the download task is started, because the task's
			// onPostExecute cancels countDownTimer.
			countDownTimer = new MyCountDownTimer(startTime, interval);
			countDownTimer.start();
			
			String web=getResources().getString(R.string.website);
			
			// The photo URL is the website string resource, then "/img/foto/", then the "foto"
			// value from the JSON.
			new DownloadImageTask(gambar).execute(web+"/img/foto/"+pelsatec.getString("foto"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The comparison is on the raw string, so only the exact text "0" selects the empty-state
		// branch.
		if(!jumlah.equals("0")){
			try {
				data = pelsatec.getJSONArray("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String,String>>();  

		    for(int i=0;i<data.length();i++){
		       HashMap<String, String> map = new HashMap<String, String>();          
		       // The map is added to the list only after every key is read, so an entry missing
		       // any key is skipped rather than shown half filled.
		       try {
				JSONObject ayana = data.getJSONObject(i);
				
				map.put("jenis", ayana.getString("jenis"));
			    map.put("luastanah", ayana.getString("luastanah"));
			    map.put("luasbangunan", ayana.getString("luasbangunan"));
			    map.put("alamat", ayana.getString("alamat"));
			    map.put("rt", ayana.getString("rt"));
			    map.put("rw", ayana.getString("rw"));
			    map.put("kelurahan", ayana.getString("kelurahan"));
			    map.put("kecamatan", ayana.getString("kecamatan"));
			    map.put("kota", ayana.getString("kota"));
			    map.put("jumlah", ayana.getString("jumlah"));
			    
			    // Only the exact text "Tanah" gets the tanah icon; any other value gets the
			    // bangunan icon. The resource id is stored as a string, which SimpleAdapter parses
			    // back to an int when it binds it to the ImageView.
			    if(ayana.getString("jenis").equals("Tanah")){
			    	map.put("iconpbb", Integer.toString(R.drawable.tanah));
			    }else{
			    	map.put("iconpbb", Integer.toString(R.drawable.bangunan));
			    }
			    
			    mylist.add(map);
		       } catch (JSONException e) {
				e.printStackTrace();
			}
		    }
		    // Keys and view ids pair up by position, so both arrays must keep the same order and
		    // length (eleven each).
		    ListAdapter daftar = new SimpleAdapter(pbb.this, mylist,
		    		R.layout.rincianpajak, new String[] {"jenis","luastanah",
			    		"luasbangunan","alamat","rt","rw","kelurahan","kecamatan","kota","jumlah","iconpbb"},
			    		new int[] {R.id.pbbjenis,R.id.pbbluasTanah,R.id.pbbluasBangunan,R.id.pbbAlamat,R.id.pbbRT,
			    		R.id.pbbRW,R.id.pbbKelurahan,R.id.pbbKecamatan,R.id.pbbKota,R.id.pbbPajakOP,R.id.iconpbb});
			    
			    daftarlist = (ListView)findViewById(R.id.listpbb);
			    daftarlist.setAdapter(daftar);
			    daftarlist.setVisibility(ListView.VISIBLE);
			    TextView pbbno = (TextView)findViewById(R.id.pbbtidakada);
			    pbbno.setVisibility(TextView.GONE);
		}else{
			daftarlist = (ListView)findViewById(R.id.listpbb);
			daftarlist.setVisibility(ListView.GONE);
		    TextView pbbno = (TextView)findViewById(R.id.pbbtidakada);
		    pbbno.setVisibility(TextView.VISIBLE);
		}
	}//end on create
	
	private CountDownTimer  countDownTimer ;
	/**
	 * 10 s with 250 ms ticks gives about 40 frame changes per round before onFinish restarts the
	 * timer.
	 */
	private final long startTime = 10 * 1000;
	private final long interval = 250;
	/**
	 * Frame state from 1 to 5, kept across timer restarts so the animation carries on where it
	 * left off.
	 */
	private int ayana=1;
	
	// Cycles the loading frames until the photo download finishes
	class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
			ayana=1;
		}

		@Override
		public void onFinish() {
			 // Restarting here makes the animation loop until onPostExecute cancels it.
			 countDownTimer.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Cycles through five frames, one per tick: states 1 to 4 show loadfoto1 to loadfoto4,
			// and state 5 shows loadfoto6 and wraps back to 1. One full cycle takes 1.25 s.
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
	
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;
	    
	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }
	    
	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        // Any exception while opening or decoding leaves this null, and that null is passed on
	        // to onPostExecute as it is.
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
	    	// Runs on the UI thread, so it can stop the animation and set the result on the view
	    	// directly.
	    	countDownTimer.cancel();
	        bmImage.setImageBitmap(result);
	    }
	}
}
