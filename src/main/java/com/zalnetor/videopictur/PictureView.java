package com.zalnetor.videopictur;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Grid of pictures in the tmp folder; taps toggle selection, and save keeps only the selected
 * ones.
 */
public class PictureView extends Activity {
	private ArrayList<String> lstPictureToSave;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_view);
        lstPictureToSave = new ArrayList<String>();
        
        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(new ImageAdapter(this));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// Selection is keyed by file path, and a second tap on a selected picture removes
            	// it, so the list holds each path at most once.
            	if(isPictureAlreadySelected(ImageAdapter.lstPictures.get(position))){
            		lstPictureToSave.remove(ImageAdapter.lstPictures.get(position));
            		v.setBackgroundResource(R.drawable.img_border_null);
            	}else{
            		lstPictureToSave.add(ImageAdapter.lstPictures.get(position));
            		v.setBackgroundResource(R.drawable.img_border);
            	}
            }
        });
    }
    
    /**
     * Each selected file is copied to the next free name in FOLDER_APP, then its original is
     * deleted and the copy is registered in the media store. A failure on one file is printed and
     * the loop continues with the next; the tmp folder is then kept as it is and the user is told.
     * With nothing selected, the user must confirm before everything is discarded.
     */
    public void save(View view){
    	if(lstPictureToSave.size() != 0){
    		boolean allSaved = true;
	    	for(int i = 0; i < lstPictureToSave.size(); i++){
				InputStream inStream = null;
				OutputStream outStream = null;
				try {
					File imgToMove = new File(lstPictureToSave.get(i));
					// The free name is chosen just before the file is created, so successive
					// copies take successive numbers.
					File newImg  =new File(getNextPictureName(".jpg", "Picture"));
					inStream = new FileInputStream(imgToMove);
					outStream = new FileOutputStream(newImg);
					 
					byte[] buffer = new byte[1024];
					 
					int length;
					//copy the file content in bytes 
					while ((length = inStream.read(buffer)) > 0){
					
						outStream.write(buffer, 0, length);
					
					}
				 
					inStream.close();
					outStream.close();						 
					//delete the original file
					imgToMove.delete();
					
					addToLocalLibrary(newImg.getPath());
					
				} catch (Exception e) {
					e.printStackTrace();
					allSaved = false;
				} finally {
					try { if(inStream != null) inStream.close(); } catch (Exception e) {}
					try { if(outStream != null) outStream.close(); } catch (Exception e) {}
				}
	    	}
	    	
	    	// Runs after the copies, so every picture left in tmp, unselected or not moved, is
	    	// removed, unless a copy failed.
	    	if(allSaved){
	    		deletePictures();
	    		Toast.makeText(this, "Pictures saved !", Toast.LENGTH_SHORT).show();
	    	}else{
	    		Toast.makeText(this, "Some pictures could not be saved, they stay in the temporary folder.", Toast.LENGTH_LONG).show();
	    	}
	    	finish();
    	}else{
    		 //boite de dialogue qui demande une confirmation

    		new AlertDialog.Builder(this)
    	    .setTitle("Confirm")
    	    .setMessage("No picture selected, all pictures will be deleted, do you really want to quit ?")
    	    .setIcon(android.R.drawable.ic_dialog_alert)
    	    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface dialog, int whichButton) {
    	        	deletePictures();
    	        	finish();
    	        }})
    	     .setNegativeButton("No", new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface dialog, int whichButton) {

    	        }})
    	     .show();             
    	} 
		
    }
    
    private boolean isPictureAlreadySelected(String picturePath){
    	boolean result = false;
    	
    	for(int i = 0; i < lstPictureToSave.size(); i++){
    		String tmp = lstPictureToSave.get(i);
    		if(picturePath.equals(tmp)){
    			result = true;
    			break;
    		}
    	}
		
    	
    	return result;
    }
    
    private void deletePictures() {
        try {
        	File repertoire = new File (Constantes.FOLDER_APP_TMP);
    	    // listFiles gives null when the folder is missing or unreadable; the resulting
    	    // exception is caught below, and nothing is deleted.
    	    File[] files = repertoire.listFiles();
    	    for (File file : files) {
    	        if (!file.delete()) {
    	        	System.out.println("Failed to delete "+file);
    	        }
    	    }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /*
	 * Permet d'obtenir un nom de fichier non existant . Le parametre inName sert à donner un préfixe.
	 * */
	private String getNextPictureName(String inExt,String inName)
	{
    	int iterator =1;
    	/********* Création du Nom de la destination ************/
    
    	String constructedName = Constantes.FOLDER_APP;
    	
    	constructedName += inName;
    	
    	// Pads to at least six digits: 1 becomes "000001", so the first name is FOLDER_APP +
    	// "Picture_000001.jpg". Past 999999 the number just grows longer.
    	DecimalFormat formatter = new DecimalFormat("#######000000");
    	String s = formatter.format(iterator);
    	constructedName += "_" + s;
    	constructedName += inExt ;

    	File sddir = new File(constructedName);
    	boolean retour = sddir.exists();		
    		
    	// Counting restarts at 1 on every call and stops at the first name that does not exist, so
    	// each call checks every existing number in turn.
    	while(retour)
    	{
    		iterator ++;
    	 	/********* Création du Nom de la destination ************/
    	    
    		constructedName = Constantes.FOLDER_APP;
    	    	
    		constructedName += inName;
    	    
    		formatter = new DecimalFormat("#######000000");
    		s = formatter.format(iterator);
    		constructedName += "_" + s;
    		constructedName += inExt ;
	
    		sddir  = new File(constructedName);
    		retour = sddir.exists();
    	}

		return constructedName;
	}
	
	/*
	 * Ajoutéa la librairie locale l'image nouvellement créée.
	 * */
	private int addToLocalLibrary(String inFileName)
	{
		int result = 0;
		
		File file = new File(inFileName);

    	// Only a non-empty file is registered; the method returns 1 then, and 0 otherwise.
    	if(file.length() > 0)
    		result = 1;
    	
    	//Si l'enregistrement c'est bien passé
		if(result == 1)
		{
			//Création du ContentValues qui va permettre d'ajouter notre fichier à la librairie locale sous Android
		    ContentValues values = new ContentValues(6);
		    
		    values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		    values.put(MediaStore.Images.Media.TITLE, file.getName());
            values.put(MediaStore.Images.ImageColumns.DATA, inFileName);
		    values.put(MediaStore.Images.Media.SIZE, file.length());           
            // The pictures are JPEG files.
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            
		    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
    		
		//Le résultat ou TRUE s'il c'est correctement déroulé
		return result;
	}
}
