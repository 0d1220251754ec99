/*
 * Holds the app's storage locations: a bare folder name and its tmp subfolder, plus absolute
 * external-storage paths ending in a slash, all computed once when the class loads.
 */
package com.zalnetor.videopictur;

import android.os.Environment;

public class Constantes {
	
	public static final String FOLDER_APP_WITHOUT_SD = "inteeVideoToPicture"; 
	public static final String FOLDER_APP_TMP_WITHOUT_SD = FOLDER_APP_WITHOUT_SD + "/tmp";
	
    public static final String FOLDER_APP = Environment.getExternalStorageDirectory().getPath()+"/inteeVideoToPicture/";
    public static final String FOLDER_APP_TMP =Environment.getExternalStorageDirectory().getPath()+"/inteeVideoToPicture/tmp/";

}
