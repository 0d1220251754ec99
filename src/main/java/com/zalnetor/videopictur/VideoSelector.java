/*
 * Lists every video in the external media store, newest modification first, and hands the chosen
 * file's path back to the caller. The adapter pulls rows from a managedQuery cursor; a view binder
 * formats each duration and loads each thumbnail. A tap moves the adapter's cursor to that row,
 * reads the DATA path, returns it as the "videoPath" extra and closes the activity. Back returns
 * the same extra holding an empty string. Edits to the filter text rebuild the cursor.
 */
package com.zalnetor.videopictur;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Activité qui permet la sélections des medias
 * 
 */
public class VideoSelector extends ListActivity implements TextWatcher {
    private static final int CMD_ABOUT = 1;
    private static final int CMD_DELETE = 4;
    private static final int CMD_EDIT = 3;
    private static final int CMD_SHOW_ALL = 2;

    private static final int REQUEST_CODE_EDIT = 1;

    /**
     * Stays null when storage is not mounted, or when building the adapter throws
     * SecurityException or IllegalArgumentException; the view-binder setup checks for that.
     */
    private SimpleCursorAdapter mAdapter;
    private boolean mWasGetContentIntent;
    /**
     * Read by createCursor; onCreate resets it to false.
     */
    private boolean mShowAll;
    private TextView mFilter;

    /**
     * Runs after each edit of the filter text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        refreshListView();
    }
    
    private void refreshListView() {
        String filterStr = mFilter.getText().toString();
        // The adapter drops its current cursor and shows the rows of a fresh query.
        mAdapter.changeCursor(createCursor(filterStr));
    }
    
 // We don't want to do anything before the text changes
    public void beforeTextChanged(CharSequence s, int start,
            int count, int after) {
    }

    // We don't want to do anything as the text changes
    public void onTextChanged(CharSequence s, int start,
            int before, int count) {
    }

    /**
     * Builds the list only when external storage is fully mounted; otherwise it shows a toast and
     * sets no layout.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        mShowAll = false;
        
        //Variable pour déterminer si la librairies est montée.
        String status = Environment.getExternalStorageState();
                   
        
        // Read-only and shared are tested before the general not-mounted case so they get their
        // own message. Any other state gets "No SD Card mounted".
        if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
        	Toast.makeText(this, "SD Card is readOnly", Toast.LENGTH_LONG).show();
        }else if (status.equals(Environment.MEDIA_SHARED)) {
        	Toast.makeText(this, "SD Card is shared", Toast.LENGTH_LONG).show();
        }else if (!status.equals(Environment.MEDIA_MOUNTED)) {
        	Toast.makeText(this, "No SD Card mounted", Toast.LENGTH_LONG).show();
        }else{
        	// Chargement du layout du menu de sélection
        	setContentView(R.layout.media_select);
        	
        	// SimpleCursorAdapter pairs from and to by position and stops at the shorter array.
        	// Only three columns are bound here: TITLE to row_title, DURATION to row_duration and
        	// DATA to row_icon. The view binder below handles the last two.
        	try {
        		//Création de l'adaptater qui permet d'afficher dans la ListView
                mAdapter = new SimpleCursorAdapter(this, R.layout.media_select_row, createCursor(""), new String[] { MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA,MediaStore.Video.Media._ID, MediaStore.Video.Media.MINI_THUMB_MAGIC }, new int[] { R.id.row_title,R.id.row_duration, R.id.row_icon });
                setListAdapter(mAdapter);

                //Appel la méthode lors d'un click sur un item de la liste
                getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                	 @Override
                     public void onItemClick(AdapterView parent, View view, int position, long id)
                     {
                		 actionSelectedFile(position);
                     }
                });
                
            } catch (SecurityException ex) {
                Log.e("megabeat", ex.toString());
            } catch (IllegalArgumentException e) {
                Log.e("megabeat", e.toString());
            }
        	
            // Returning true means the view has been filled here. Returning false leaves the title
            // to the adapter's default text binding. Without an adapter the list stays empty.
            if (mAdapter != null) mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                    // row_icon gets a thumbnail looked up by the row's media id, not the DATA
                    // text. row_duration turns milliseconds into text, e.g. 3725000 becomes
                    // "01:02:05". Every other view, so the title, gets the default text binding.
                    if (view.getId() == R.id.row_icon) {
                        setThumbnailFromCursor((ImageView) view, cursor);
                        return true;
                    }else if (view.getId() == R.id.row_duration) {
                    	
                    	//Finir de compléter le champ durée pour être affiché dans la vue.
                    	int durationMs = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    	
                    	((TextView) view).setText(Utils.getDurationFormat(durationMs));
                        return true;
                    }
                    return false;
                }
            });

            // Lets a long press on a row open a context menu.
            registerForContextMenu(getListView());
        }
    }
   
    /*
     * Action qui est réalisé quand un fichier est selectionné
     */
    private void actionSelectedFile(int position)
    {
    	// Any exception is only logged, and the activity stays open with no result set.
    	try
        {
        	//Récupération du curseur, placé sur la ligne choisie
        	Cursor c = mAdapter.getCursor();
        	// getString reads whatever row the cursor is on, so it must first be moved to the
        	// tapped position.
        	c.moveToPosition(position);
        	
        	//Récupération du chemin du fichier video
        	String videoPath = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));
        	
        	Intent intent = new Intent();
            intent.putExtra("videoPath", videoPath);
            setResult(RESULT_OK, intent);
            finish();
		}catch(Exception ex){
			Log.e("VideoSelector", "Couldn't start editor");			
		}
    }
    
    @Override
    public void onBackPressed()
    {
    	// Reports RESULT_OK even with nothing chosen; the caller has to test for the empty path.
    	Intent intent = new Intent();
        intent.putExtra("videoPath", "");
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void onActivityResult(
            int requestCode, int resultCode, Intent dataIntent) {
    }
 
    /**
     * Requests the MICRO_KIND thumbnail decoded with inSampleSize 3, which shrinks each side to
     * about a third. If the store has none, the backscreen drawable is used. If that also fails to
     * decode, the view keeps its current image.
     */
    private void setThumbnailFromCursor(ImageView view, Cursor cursor) {
    	BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 3;
        DisplayMetrics metrics = new DisplayMetrics();

        //Taille de l'écran
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        //Récupération de l'id du fichier média
		long fileid = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
		
		//Récupération du bitmap
        Bitmap myBmp = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), fileid,MediaStore.Video.Thumbnails.MICRO_KIND, options);
        
        if(myBmp!=null){
        	// The target is 80 density-independent pixels, truncated; at density 1.5 that is 120
        	// px.
        	int val = (int) (80 * metrics.density);
        	
        	// Both sides get the same size, so any aspect ratio is stretched to a square, with
        	// bilinear filtering.
        	Bitmap myScaledBmp = Bitmap.createScaledBitmap(myBmp, val , val , true);
			Drawable d = new BitmapDrawable(myScaledBmp);
	        view.setImageDrawable(d);
		}else{
			//Image par défaut
	        myBmp = BitmapFactory.decodeResource(this.getResources(),R.drawable.backscreen);
	        
	        if(myBmp != null){
	        	int val = (int) (80 * metrics.density);
	        	
				myBmp = Bitmap.createScaledBitmap(myBmp, val , val , true);
				
				Drawable d = new BitmapDrawable(myBmp);
		        view.setImageDrawable(d);
				
			}
		}
    }

    /**
     * Queries the external video table sorted by DATE_MODIFIED descending. The selection is null,
     * so every video is returned whatever filter and args hold. managedQuery ties the cursor's
     * lifecycle to this activity.
     */
    Cursor createCursor(String filter) {
        
    	ArrayList<String> args = new ArrayList<String>();
        
    	if (mShowAll) {
            args.add("%");
        } else {
        	args.add("%");
        }

        String sortOrder = MediaStore.Video.Media.DATE_MODIFIED+" DESC";
        // Must contain each column read later: _ID for thumbnails, DATA for the returned path, and
        // TITLE and DURATION for display. A missing column would give getColumnIndex -1.
        String[] THUMB_COLUMNS = new String[] {
	        MediaStore.Video.Media._ID,
	        MediaStore.Video.Media.TITLE,
	        MediaStore.Video.Media.DURATION,
	        MediaStore.Video.Media.DATA,
	        MediaStore.Video.Media.MINI_THUMB_MAGIC
	    };
        
        Cursor c = managedQuery(
        		MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        		THUMB_COLUMNS, null,
                null, sortOrder);
        
        return c;
    }
    
    /**
     * Queries the internal audio table with the given selection and args, in the media store's
     * default audio order.
     */
    private Cursor getInternalAudioCursor(String selection, String[] selectionArgs) {
        return managedQuery(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
            INTERNAL_COLUMNS, selection, selectionArgs, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    /**
     * Same as the internal query, but against the external audio table with EXTERNAL_COLUMNS.
     */
    private Cursor getExternalAudioCursor(String selection, String[] selectionArgs) {
            return managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    EXTERNAL_COLUMNS, selection, selectionArgs, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    /**
     * Matches EXTERNAL_COLUMNS except for the last entry, which is the internal content URI
     * wrapped in double quotes.
     */
    private static final String[] INTERNAL_COLUMNS = new String[] {
        MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.DATA,
        MediaStore.Audio.Media.TITLE,
        MediaStore.Audio.Media.ARTIST,
        MediaStore.Audio.Media.ALBUM,
        "mini_thumb_magic",
        "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\""
    };

    private static final String[] EXTERNAL_COLUMNS = new String[] {
        MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.DATA,
        MediaStore.Audio.Media.TITLE,
        MediaStore.Audio.Media.ARTIST,
        MediaStore.Audio.Media.ALBUM,
        "mini_thumb_magic",
        "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\""
    };
}
