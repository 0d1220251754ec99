/*
 * Copies a time range of a video into a new file without re-encoding by running an ffmpeg binary
 * through a shell process. cutVideo starts the shell, writes the command followed by exit, then
 * reads the error stream until it closes, publishing progress in static fields that other code can
 * poll. cancel writes to the same shell input, so it needs a running cutVideo on another thread.
 * Success is judged by the output file's size.
 */
package com.zalnetor.videopictur;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;

public class videoTrimmer extends Activity{
	private Process process;
	private DataOutputStream mOs;
	/**
	 * Progress in seconds, reset to 0 at the start of each cut and updated from ffmpeg log lines.
	 */
	public static long		mTimeCutted = 0;
	public static String	mStrTimeCutted = "00:00:00";
	private String	mInFileName;
	private String	mOutFileName;
	private final 	String TAG = "videoTrimmer";
	private String	mFFmpegLog = "";
	/**
	 * Static flags read elsewhere; cutFinished becomes true in the finally block on every return
	 * path.
	 */
	public static boolean	cutFinished = false;
	public static boolean	cutFinishedWithError = false;
	private boolean		mCancel = false;
	
	public void cancel() {
		try {
			mCancel = true;
			// "q" asks ffmpeg to stop, then "exit" ends the shell; mCancel makes cutVideo delete
			// the partial output.
			mOs.write("q\n".getBytes("ASCII"));
			mOs.write("exit\n".getBytes("ASCII"));
			mOs.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* Wraps a value in single quotes so the shell passes it on literally */
	private static String shellQuote(String value) {
		// Each embedded quote becomes '\'' so it closes, escapes and reopens the quoting, e.g.
		// it's becomes 'it'\''s'.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	public int cutVideo(int startSec, int lengthSec, String inFile, String outFile){
		String	cmd = "";
		
		try{
			mInFileName = inFile;
			mOutFileName = outFile;
			mTimeCutted = 0;
			cutFinishedWithError = false;
			cutFinished = false;
			mCancel = false;
			
			process = Runtime.getRuntime().exec("sh");
			mOs = new DataOutputStream(process.getOutputStream());
			
			String s = "";
				// A zero or negative value omits the option, so the cut starts at the beginning or
				// runs to the end.
				if(startSec>0)
					s = " -ss " + String.valueOf(startSec) + " ";
				
			String d = "";
			if(lengthSec>0)
				d = " -t " + String.valueOf(lengthSec) + " ";
			
			cmd = "/data/data/com.intee.videocutter/files/ffmpeg -i "+shellQuote(inFile)+" -y -vcodec copy -acodec copy "+
					s+d+shellQuote(mOutFileName)+"\n";
			
			mOs.write(cmd.getBytes("ASCII"));
			mOs.write("exit\n".getBytes("ASCII"));
			mOs.flush();
			
			BufferedReader reader = null;
			String line;
			reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			line = reader.readLine();
			// Reading ends when the shell exits and closes its error stream.
			while (line != null){
				Log.d(TAG, line);
				
				try{
					// Lines without a parsable time are skipped so they don't stop the loop.
					mTimeCutted = Utils.stringToDurationSec( Utils.rGetString(line, " time=", ".") );
					mStrTimeCutted = Utils.rGetString(line, " time=", ".");
				} catch (Exception e) {
					//ignore
				}
				mFFmpegLog+=line+"|\n";
				line = reader.readLine();
			}
			
			long outFileSize = 0;
			File tmp = new File(mOutFileName);
			if(mCancel)
				tmp.delete();/* Remove bad file if was canceled */
			else
				outFileSize = tmp.length();
			// Returns 1 for non-empty output, 0 if empty, missing or cancelled, and -1 on
			// exception.
			if(outFileSize>0){
				cutFinishedWithError = false;
				return 1;
			} else {
				cutFinishedWithError = true;
				return 0;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			cutFinishedWithError = true;
			return -1;
		}
		finally{
			// Set on every path, including exceptions. Destroying the shell also closes its streams.
			if(process != null) process.destroy();
			cutFinished = true;		
		}
	}
}
