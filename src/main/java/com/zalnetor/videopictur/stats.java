package com.zalnetor.videopictur;

import android.os.AsyncTask;

import java.net.URL;
import java.net.URLConnection;

/**
 * Sends one request to mURL off the main thread and ignores the reply. Failures are only logged.
 */
public class stats extends AsyncTask<Void, Integer, Void> {
    private String mURL;

	public void setURL(String inURL) {
	     mURL = inURL;
	}
	    
	@Override
    protected Void doInBackground(Void... unused) {

        try {
            URL fileURL = new URL(mURL);
            
            URLConnection urlConnection = fileURL.openConnection();
            
            urlConnection.setUseCaches(false);
            //To avoid caching by protocol handler/local file cache.
        
            urlConnection.setConnectTimeout(0);
            // A connect timeout of 0 means wait without limit. getInputStream opens the
            // connection, and the stream is closed without being read.
            urlConnection.getInputStream().close();
        } catch (Exception e) {
        	
            e.printStackTrace();
        } 
        return null;
    }
}
