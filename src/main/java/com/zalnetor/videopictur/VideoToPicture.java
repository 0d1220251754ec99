/*
 * Plays a video picked in another screen, lets the user move through it by whole seconds or with
 * the seek bar, and saves the frame at the current position as a JPEG in the app's temporary
 * folder. A picked path arrives in onActivityResult, which builds videoUri and calls loadVideo.
 * Once the video is prepared, loadVideo sizes the seek bar and shows the hidden controls. Starting
 * playback posts self-repeating runnables on handlers: one refreshes the time text, one moves the
 * bar and one watches for the end of the video. The shared fields mvideoPath and videoUri feed
 * both playback and frame capture. A separate progress dialog path polls static state on
 * videoTrimmer every 100 ms until a cut finishes.
 */
package com.zalnetor.videopictur;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.tjeannin.apprate.AppRate;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

public class VideoToPicture extends Activity {
	/**
	 * Id handed to onCreateDialog; it is the only id that builds a dialog there.
	 */
	private static final int DIALOG_PROGRESS = 4;


	/**
	 * Its cancel method is wired to the progress dialog's cancel button.
	 */
	private videoTrimmer myCutter;
	Handler handlerGetPos = new Handler ();
	Handler handlerStopPlaying = new Handler ();
	Handler handlerVideoTime = new Handler ();

	private VideoView mVideoView;
	private TextView currentPos;
	private String mvideoPath;
	private Uri videoUri;
	
	/**
	 * Static, so it is shared across instances; onCreateDialog assigns it and the progress handler
	 * reads it.
	 */
	private static ProgressDialog mProgressDialog;
	private Handler mProgressHandler;
	private String mOutCuttedFile;
	private boolean mDoneInit = false;

	private int mDurationCut = 0;

	private boolean isOnPause=false;
	// Seekbar
	private SeekBar seekBar;
	private long videoDuration;
	private int videoSecondesTotal;
	private int videoMillisecondes;

	// Play button
	private ImageButton btnPlay;
    private LinearLayout layoutSeekBar2;
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.video_layout);

        // Runs first so the app and temporary folders exist before any picture is written.
        createFolders();
		myCutter = new videoTrimmer();

		mVideoView = (VideoView) findViewById(R.id.surface_view);
		currentPos = (TextView) findViewById(R.id.currentPos);

        // The handler must exist before any progress message can be posted to it.
        SetDialogProgressHandler();


		layoutPlusMoins = (RelativeLayout) findViewById(R.id.layoutPlusMoins);
		btnPlus = (ImageButton) findViewById(R.id.btnPlus);
		btnPlus.setOnClickListener(plusButtonListener);
		btnMoins = (ImageButton) findViewById(R.id.btnMoins);
		btnMoins.setOnClickListener(moinsButtonListener);

		btnPlay = (ImageButton)findViewById(R.id.play);
		
		// Both control rows stay hidden until onPrepared in loadVideo shows them, so stepping and
		// seeking are only offered once a video is ready.
		layoutPlusMoins.setVisibility(View.GONE);
    	layoutSeekBar2 = (LinearLayout) findViewById(R.id.layoutSeekBar2);
    	layoutSeekBar2.setVisibility(View.GONE);
    	
    	this.seekBar = (SeekBar) this.findViewById(R.id.seekBar1);

		adView = new AdView(this);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		adView.setAdSize(AdSize.SMART_BANNER);

		adMobLayout =(RelativeLayout)this.findViewById(R.id.layoutAdMob);
		adMobLayout.addView(adView);

		adView.loadAd(new AdRequest.Builder().build());
		
		// The rating prompt waits for at least 3 days and 4 launches, and is not shown after a
		// crash.
		AppRate appRate = new AppRate(this)
		  .setMinDaysUntilPrompt(3)
		  .setMinLaunchesUntilPrompt(4)
		  .setShowIfAppHasCrashed(false);
		appRate.init();

	}

	private RelativeLayout adMobLayout;
	private RelativeLayout layoutPlusMoins;
	private ImageButton btnPlus;
	private ImageButton btnMoins;
	private AdView adView;
	
	/**
	 * Steps forward one whole second: 2750 ms truncates to 2 s, so it seeks to 3000 ms. It does
	 * nothing if that passes the duration in whole seconds; for a 9500 ms video the limit is 9 s.
	 * Pausing first stops the polling loops from rescheduling.
	 */
	private View.OnClickListener plusButtonListener = new View.OnClickListener() {
	    public void onClick(View v) {
	        int currPosMs =  mVideoView.getCurrentPosition();
	        int currPosSec = currPosMs / 1000;

	    	if ((currPosSec + 1) <= (mVideoView.getDuration()/1000)){
	    		goPause();
		    	mVideoView.seekTo((currPosSec + 1)*1000);
		     	updateSeekBarAndCurrentPosText();
	    	}
	    }
	};
	
	/**
	 * Steps back one whole second: 2750 ms becomes 1 s, so it seeks to 1000 ms. At 500 ms the
	 * truncated second is 0 and -1 fails the check, so nothing happens.
	 */
	private View.OnClickListener moinsButtonListener = new View.OnClickListener() {
	    public void onClick(View v) {
	        int currPosMs =  mVideoView.getCurrentPosition();
	        int currPosSec = currPosMs / 1000;

	        if ((currPosSec - 1) >= 0){
	        	goPause();
	        	mVideoView.seekTo((currPosSec - 1)*1000);
	        	updateSeekBarAndCurrentPosText();
	        }

	    }
	};
	
	
	/**
	 * Needed after programmatic seeks, because the polling runnables only keep running while the
	 * video plays.
	 */
	private void updateSeekBarAndCurrentPosText() {
			currentPos.setText(Utils.getDurationFormatWithMs(mVideoView.getCurrentPosition()));
		    seekBar.setProgress(mVideoView.getCurrentPosition());
	}
	
    /**
     * Moves the bar once per second and reposts itself only while playing, so the loop ends by
     * itself after a pause or stop.
     */
    private Runnable updateSeekBar = new Runnable() {
        public void run() {
        	if (seekBar != null) {
        		seekBar.setProgress(mVideoView.getCurrentPosition());
        	}
        	if (mVideoView.isPlaying()){
        		seekBar.postDelayed(updateSeekBar, 1000);
        	}

        }
    };

    /*
     * FONCTIONS MEDIAPLAYER
     */
	final Runnable rSetPosition = new Runnable() {
		public void run() {
			try {
			mVideoView.pause();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Refreshes the time text every 100 ms; the isPlaying check ends the chain once playback is
	 * paused or stopped.
	 */
	final Runnable rGetVideoPosition = new Runnable() {
		public void run() {
			try {
				if (mVideoView.isPlaying()) {
					// Get video current time
					int currentPosition = mVideoView.getCurrentPosition();
					currentPos.setText(Utils.getDurationFormatWithMs(currentPosition));
			    	handlerVideoTime.postDelayed(rGetVideoPosition, 100);
				}
			    }
            	catch(Exception e) {
				e.printStackTrace();
			}
		}
	};

	
	/**
	 * Checks every 10 ms whether the position has reached the duration. When it has, it pauses,
	 * restores the play icon and rewinds to 0 so the next play starts from the beginning.
	 */
	final Runnable rStopPlaying = new Runnable() {
		public void run() {
			try {

				int mPosition = mVideoView.getCurrentPosition();
				if (mPosition >= mVideoView.getDuration()){
    				mVideoView.pause();

    				btnPlay.setImageResource(R.drawable.play);
    				mVideoView.seekTo(0);
				}
				else {
					handlerStopPlaying.postDelayed(rStopPlaying, 10);
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	};

    
	/*
	 * FONCTIONS BOUTONS
	 */
	public void play(View view) {

			// Nothing happens until onActivityResult has set a video.
			if (videoUri == null){
				// Aucune vidéo n'à été choisie
			}
			else {

				// Toggles playback. Starting posts three loops: the end check and the time text
				// after 100 ms, and the bar after 1 s.
				if (mVideoView.isPlaying() == false) {
					isOnPause=false;
			    	mVideoView.start();
			    	handlerStopPlaying.postDelayed(rStopPlaying, 100);
			    	handlerVideoTime.postDelayed(rGetVideoPosition, 100);
		
		    		btnPlay.setImageResource(R.drawable.pause);
		    		if (seekBar != null) {
		        		seekBar.postDelayed(updateSeekBar, 1000);
		        	}
				}
				else {
		    		goPause();
				}

			}

    }

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
		    adView.resume();
		  }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) {
		    adView.pause();
		  }

	}
	
	
	private void goPause() {
		mVideoView.pause();
		isOnPause=true;
		btnPlay.setImageResource(R.drawable.play);
	}

	/**
	 * Acts only while playing: it clears the time text, pauses and rewinds to the start.
	 */
	public void stopVideo(View view) {

		if (mVideoView.isPlaying() == true) {
	    	currentPos.setText("00:00:00:000");
			mVideoView.pause();
    		isOnPause=true;
			mVideoView.seekTo(0);
    		btnPlay.setImageResource(R.drawable.play);
		}

    }


	/*
	 * FONCTIONS CUTTER
	 */

	private int addToLocalLibrary(String inFileName)
	{
	    // Returns 1 after inserting a media store row for a non-empty file. It returns 0 when the
	    // file is empty or missing, since File.length gives 0 for a missing file.
	    boolean erreur = false;
	    File file = new File(inFileName);
	    if (file.length() > 0) {

	    	
	        // retrieve media file attributes
	        long duration = 0;
	        try {
	        	videoGetInfo myInfo = new videoGetInfo();
	        	// The path is passed in double quotes, which retrieveVideoInfo strips before
	        	// quoting it for the shell.
	        	myInfo.retrieveVideoInfo("\"" + inFileName+ "\"");
	        	// Stays 0 when retrieving or converting the info throws, and the row is still
	        	// inserted.
	        	duration = Utils.stringToDuration(myInfo.getVideoDuration());
			} catch (Exception e) {
				e.printStackTrace();
			}
	        // build set of media file attributes
	        ContentValues values = new ContentValues(6);
	        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
	        values.put(MediaStore.MediaColumns.TITLE, file.getName());
	        values.put(MediaStore.MediaColumns.DATA, inFileName);
	        values.put(MediaStore.MediaColumns.SIZE, file.length());
	        // The MIME subtype is the text after the last dot; for example "clip.mp4" gives
	        // "video/mp4".
	        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/" + inFileName.substring(inFileName.lastIndexOf(".")+1, inFileName.length()));
	        values.put(MediaStore.Video.Media.DURATION, duration);

	        // persist media file and its attributes to the media store
	        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
	    }
	    else{
	    	erreur=true;
	    }
	    
	    if (erreur==true){
	    	return 0;
	    }
	    else {
	    	return 1;
	    }
	}


	/**
	 * Builds the horizontal progress dialog for DIALOG_PROGRESS; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {

		case DIALOG_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIcon(R.drawable.info);
			mProgressDialog.setTitle(getString(R.string.cuttinTitle));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMessage("");
			mProgressDialog.setButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							myCutter.cancel();
						}
					});
			return mProgressDialog;
		}
		return null;
	}

	private void SetDialogProgressHandler() {
		// Each message schedules the next one 100 ms later until videoTrimmer.cutFinished turns
		// true. The flag is then cleared so a later run starts fresh, the dialog is dismissed and
		// the result is reported.
		mProgressHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (videoTrimmer.cutFinished == true) {
					videoTrimmer.cutFinished = false;
                    mProgressDialog.setMessage(getString(R.string.finished));

					mProgressDialog.dismiss();
					setProgressBarIndeterminateVisibility(false);

                    dealEndCutterProcess();

				} else {

					String strDone = "Done: ";
					mProgressDialog.setMessage(getString(R.string.cuttinTitle) + "\n"
                            + strDone+ videoTrimmer.mStrTimeCutted);

					float avanc = videoTrimmer.mTimeCutted;
					// avanc is a float, so this is not integer division; for example 30 of 120
					// gives 25.
					int Prog = (int) ((avanc / mDurationCut) * 100);

					mProgressDialog.setProgress(Prog);
					mProgressHandler.sendEmptyMessageDelayed(0, 100);
				}
			}
		};
	}

	private void dealEndCutterProcess() {

		// On success the output is registered in the media store and its path shown; otherwise
		// only "Error" is shown.
		if (videoTrimmer.cutFinishedWithError == false) {
			addToLocalLibrary(mOutCuttedFile);
			
			String strTmp = "Success\n" + mOutCuttedFile;

			Toast toast = Toast.makeText(this,
					strTmp, Toast.LENGTH_LONG);
			toast.show();

		} else {

            Toast toast = Toast.makeText(this,
                    "Error", Toast.LENGTH_LONG);
			toast.show();
		}

	}

	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	
	/**
	 * Every branch returns true, including unknown items.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.menuSelectVideo:
			Intent searchVideo = new Intent(getBaseContext(), VideoSelector.class);
			// The result comes back through onActivityResult, which does not check the request
			// code.
			startActivityForResult(searchVideo, 0);
	        return true;
	    case R.id.menuCut:
			if (videoUri == null || videoUri.equals("")) {
				Toast.makeText(this, "You must select a video first.", Toast.LENGTH_SHORT).show(); 
			} else {
				// getVideoFrame itself writes the JPEG and shows the toast; null means nothing
				// was saved.
				if (getVideoFrame() == null)
					Toast.makeText(this, "The picture could not be saved.", Toast.LENGTH_SHORT).show();
			}
	        return true;
	    case R.id.menuEdit:
			// Refreshes the static picture list before PictureView opens.
			ImageAdapter.lstPictures = ImageAdapter.getLstPictures();
			
			Intent myIntent = new Intent(getBaseContext(), PictureView.class);
			
			startActivity(myIntent);

	        return true;
	    default:
	        return true;
	    }
	}

	
	 
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent myIntent) {
	    super.onActivityResult(requestCode, resultCode, myIntent);
	    
	    // The icon is reset even when the user backs out without picking a video.
	    btnPlay.setImageResource(R.drawable.play);
	    // Any non-null result intent is taken as a selection.
	    if (myIntent != null) {
	    	// Get the video 
			mvideoPath = myIntent.getExtras().getString("videoPath");

		    try {
				videoGetInfo myInfo = new videoGetInfo();
				myInfo.retrieveVideoInfo("\"" + mvideoPath+ "\"");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// An empty or missing path keeps whatever video was loaded before.
			if (mvideoPath == null || mvideoPath.equals("")){
				// erreur
			}
			else {
				videoUri = Uri.fromFile(new File(mvideoPath));
				loadVideo();

				// A new interstitial is made for each loaded video and shown as soon as it
				// finishes loading.
				interstitial = new InterstitialAd(this);
				interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
				
				// Toast
				interstitial.setAdListener(new ToastAdListener(this) {
				    @Override
				    public void onAdLoaded() {
				      super.onAdLoaded();
				      if (interstitial.isLoaded()) {
				    	   interstitial.show();
				       }
				    }

				    @Override
				    public void onAdFailedToLoad(int errorCode) {
				      super.onAdFailedToLoad(errorCode);
				    }
				  });

				interstitial.loadAd(new AdRequest.Builder().build());

			}
	    }
	 }

	
	/**
	 * Grabs the sync frame closest to the player's position, so the picture may come from a
	 * keyframe near the shown frame rather than the exact one. The frame is written as JPEG at
	 * quality 85 to the next free temporary name. It returns null when retrieval or writing fails;
	 * a null frame also ends in the inner catch because compress is called on it.
	 */
	private Bitmap getVideoFrame(){

		Bitmap bmp = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		 try {
		 	 retriever.setDataSource(mvideoPath);
		 	 // getFrameAtTime expects microseconds
		 	 long currentPositionMicros = mVideoView.getCurrentPosition() * 1000L;
		     bmp = retriever.getFrameAtTime(currentPositionMicros, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

				String finalPath = getNextPictureName(".jpg", "Picture");

				   FileOutputStream out = null;
				   try {
				        out = new FileOutputStream(finalPath);
				        bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
				        out.flush();
				        out.close();

				        Toast.makeText(this, "Picture Saved in temporary folder, don't forget to save it for real !", Toast.LENGTH_SHORT).show(); 
				    } catch (Exception e) {
				        e.printStackTrace();
				        bmp = null;
				        // No empty or partial picture is left in the tmp folder.
				        new File(finalPath).delete();
				    } finally {
				        // Closes the stream when an exception skipped the close above.
				        try { if (out != null) out.close(); } catch (Exception e) {}
				    }

		 } catch (Exception ex) {
			 ex.printStackTrace();
			 bmp = null;
		 } finally {
		   try {	
		 	// Runs on every path so the retriever's resources are freed even after a failure.
		 	retriever.release();
		   }
		   catch(Exception ex) {
		  }
		 }

		 return bmp;
		}
	
	
	/**
	 * Builds the temporary folder, then the name, "_", a counter of at least six digits and the
	 * extension, for example "Picture_000001.jpg". It counts up from 1 until no file has that
	 * name. The pattern zero-pads to six digits, so 42 gives "000042" and 1234567 stays "1234567".
	 */
	private String getNextPictureName(String inExt, String inName)
	{
		boolean retour= true;
		int iterateur = 1;
		String constructedName = Constantes.FOLDER_APP_TMP;
		constructedName += inName ;
		DecimalFormat formatter = new DecimalFormat("#######000000");
		String s = formatter.format(iterateur);
		constructedName += "_" + s;
		constructedName += inExt;
		
		File sddir = new File(constructedName);
		retour = sddir.exists();
		while (retour == true){
			iterateur++;
			constructedName = Constantes.FOLDER_APP_TMP;
			constructedName += inName ;
			formatter = new DecimalFormat("#######000000");
			s = formatter.format(iterateur);
			constructedName += "_" + s;
			constructedName += inExt;
			sddir = new File(constructedName);
			retour = sddir.exists();
		}
		return constructedName;
		
	}


	private void loadVideo() {
        layoutSeekBar2 = (LinearLayout) findViewById(R.id.layoutSeekBar2);
      	videoGetInfo myInfo = new videoGetInfo();
      	myInfo.retrieveVideoInfo(mvideoPath);
   	
    	currentPos.setText("00:00:00:000");

		// The player only knows the duration after preparing, so the seek bar is set up in
		// onPrepared.
		mVideoView.setVideoURI(videoUri);
		
		// No built-in controller; the app's own buttons drive playback.
		mVideoView.setMediaController(null);
		mVideoView.requestFocus();
		
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {

				  videoDuration = mVideoView.getDuration();


				  seekBar.setMax(mVideoView.getDuration());

				  seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

				    @Override
				    public void onProgressChanged(SeekBar seekBar, int progress,
				        boolean fromUser) {

				    	// Only drags by the user seek. The runnables' setProgress calls report
				    	// fromUser as false, so they do not feed back into seekTo.
				    	if (fromUser){

				    	    goPause();

							mVideoView.seekTo(progress);
							 currentPos.setText(Utils.getDurationFormatWithMs(mVideoView.getCurrentPosition()));
				    	}
				    }

				    @Override
				    public void onStartTrackingTouch(SeekBar seekBar) {
				    	
				    }

				    @Override
				    public void onStopTrackingTouch(SeekBar seekBar) {
				     
				    }});
			
				  seekBar.setProgress(mVideoView.getCurrentPosition());
                  layoutSeekBar2.setVisibility(View.VISIBLE);
                  layoutPlusMoins.setVisibility(View.VISIBLE);
			}
		});
	}
   
    private void createFolders() {
		try {
		String initFolder;

			initFolder = Constantes.FOLDER_APP;
			// Only when the app folder is missing, as on first run, are the folders made and the
			// stats task started. mkdir creates a single level, so the app folder is made before
			// the temporary one.
			if (!(new File(initFolder).exists())) {
				new File(initFolder).mkdir();
				
				new File(Constantes.FOLDER_APP_TMP).mkdir();
				
				stats myStat = new stats();
				String URL = "http://stats.example/setup.php?soft=VideoToPicture";
				myStat.setURL(URL);
				myStat.execute();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
