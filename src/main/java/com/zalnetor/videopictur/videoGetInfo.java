package com.zalnetor.videopictur;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

public class videoGetInfo extends Activity {
	private final String TAG = "videoGetInfo";
	/**
	 * Each stderr line is stored followed by "|", which the "|" end markers below rely on.
	 */
	private String mFFmpegLog = "";

	private String mInputType;
	private String mCreationTime;
	private String mDuration;
	private String mCodecVideo;
	private String mCodecAudio;
	private String mSizeVideo;
	private String mBitrateVideo;
	private String mFps;
	private String mAudioFrequency;
	private String mAudioChannel;
	private String mAudioBitrate;
	
	
	private DataOutputStream os;
	

	/*
	 * 
	 * INIT
	 */

	private void reinitVars() {
		mInputType = "";
		mCreationTime = "";
		mDuration = "";
		mCodecVideo = "";
		mCodecAudio = "";
		mSizeVideo = "";
		mBitrateVideo = "";
		mFps = "";
		mAudioFrequency = "";
		mAudioChannel = "";
		mAudioBitrate = "";
	}


	/*
	 * 
	 * RetrieveVideoInfo
	 */
	public void retrieveVideoInfo(String InFile) {
		Process p = null;
		

		try {
			
			mFFmpegLog = "";
			// Resetting first keeps a failed or partial parse from leaving the previous file's
			// values.
			reinitVars();

			// Callers may pass the path wrapped in double quotes; quote it safely for the shell
			String file = String.valueOf(InFile);
			// Removes one pair of surrounding double quotes when present.
			if (file.length() >= 2 && file.startsWith("\"") && file.endsWith("\"")) {
				file = file.substring(1, file.length() - 1);
			}
			// Single-quotes the path for sh, and each embedded quote becomes '\'', so a'b becomes
			// 'a'\''b'.
			String quotedFile = "'" + file.replace("'", "'\\''") + "'";

			p = Runtime.getRuntime().exec("sh");
			os = new DataOutputStream(p.getOutputStream());

			os.write(("/data/data/com.intee.videocutter/files/ffmpeg -i " + quotedFile + "\n").getBytes("ASCII"));
			
			// Without exit the shell would stay open and the stderr read loop would never reach
			// end of stream.
			os.write(("exit" + "\n").getBytes("ASCII"));
			os.flush();
			
			BufferedReader bufferedReaderError = new BufferedReader(
					new InputStreamReader(p.getErrorStream()));

			// ffmpeg -i prints the stream details on stderr, so stdout is not read.
			String resultLineError = bufferedReaderError.readLine();
			while (resultLineError != null) {
				Log.d(TAG, resultLineError);
				mFFmpegLog += resultLineError;
				mFFmpegLog += "|\n";
				resultLineError = bufferedReaderError.readLine();
			}
			if (mFFmpegLog.length() > 0) {
				mInputType = Utils.rGetString(mFFmpegLog, "Input #0, ",
						", from");

				mCreationTime = Utils.rGetString(mFFmpegLog,
						"creation_time   :", "|");
				mCreationTime = mCreationTime.trim();

				// The end marker is ".", so the fractional seconds of the duration are left out.
				mDuration = Utils.rGetString(mFFmpegLog, "Duration:", ".");
				mDuration = mDuration.trim();

				mCodecVideo = Utils.rGetString(mFFmpegLog, "Video: ", "(");

				mCodecAudio = Utils.rGetString(mFFmpegLog, "Audio: ", "(");

				// getVideo
				mSizeVideo = Utils.rGetString(mFFmpegLog, "p, ", ",");

				mBitrateVideo = Utils.rGetString(mFFmpegLog, "bitrate: ",
						"|");

				mFps = Utils.rGetString(mFFmpegLog, "kb/s, ", ",");

				// getAudio
				String strLignesAudio = Utils.rGetString(mFFmpegLog,
						"Stream #0:1", "|");
				// The audio fields are searched only within the line for stream #0:1.
				mAudioFrequency = Utils.rGetString(strLignesAudio, "), ",
						",");

				mAudioChannel = Utils
						.rGetString(strLignesAudio, "Hz, ", ",");

				mAudioBitrate = Utils.rGetString(strLignesAudio, "s16, ",
						" kb/s");
				// The unit is added back only when a value was found, so a missing bitrate stays
				// empty.
				if (mAudioBitrate.length() > 0) {
					mAudioBitrate += "kb/s";
				}

			}

			// Log the ffmpeg output
			Log.d(TAG, mFFmpegLog);
			Log.d(TAG, "retrieveVideoInfo Finished");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Destroying the shell also closes its streams.
			if (p != null) p.destroy();
		}

	}

	
	public String getVideoInputType() {
		return mInputType;
	}
	
	public String getVideoCreationTime() {
		return mCreationTime;
	}
	public String getVideoDuration() {
		return mDuration;
	}
	public String getVideoCodec() {
		return mCodecVideo;
	}
	public String getAudioCodec() {
		return mCodecAudio;
	}
	
	public String getVideoSize() {
		return mSizeVideo;
	}
	public String getVideoBitrate() {
		return mBitrateVideo;
	}
	public String getVideoFps() {
		return mFps;
	}
	public String getAudioFrequency() {
		return mAudioFrequency;
	}
	public String getAudioChannel() {
		return mAudioChannel;
	}
	public String getAudioBitrate() {
		return mAudioBitrate;
	}
	
}
