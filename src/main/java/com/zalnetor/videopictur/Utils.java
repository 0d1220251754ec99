package com.zalnetor.videopictur;

import java.io.File;
import java.text.DecimalFormat;

public class Utils {
	/**
	 * The value is in seconds, with up to three decimals and '.' as separator whatever the locale:
	 * 12.5 gives "12.5".
	 */
	public static String getDuree( Double d){
		String strDuree = "";
		
		// Formatage de la valeur "d" qui est en secondes
		DecimalFormat df = new DecimalFormat("#.###");
		strDuree = df.format(d).replace(",", ".");
		
		return strDuree;
	}
	
	/**
	 * Returns the text between the first Deb and the next Fin after it, or "" if either is
	 * missing. A Deb at index 0 also gives "", since the test is > 0.
	 */
	public static String rGetString(String fromString,String Deb,String Fin)
	{
		String retour="";
		int fromInt=fromString.indexOf(Deb,0);
		if(fromInt>0) {
			fromInt+=Deb.length();
			int toInt=fromString.indexOf(Fin,fromInt);
			if(toInt>0)retour=fromString.substring(fromInt,toInt);
		}
		return retour;
	}
	/*
	 * Permet de convertir une heure au format HH:MM:SS:MM en
	 * une durée (uniquement les heures minutes et secondes)
	 * */
    public static long stringToDuration(String inString)
    {
    	long result = 0;
    	try
    	{
    		//On enleve les espaces avants et après la durée
            String sTmp = (inString.trim());
            
            //Si on a une durée vide on zappe la conversion et on rend un résultat 0
            if (sTmp.length()==0) return 0;

            //On sépare l'heure, les minutes, les seconde et les millisecondes.
            String[] sTmp2 = sTmp.split(":");
            
            if (sTmp2.length < 3)
            	return 0;
            
            result += Long.parseLong(sTmp2[0]) * 60 * 60; //Les heures      
            result += Long.parseLong(sTmp2[1]) * 60; //Les minutes
            result += Long.parseLong(sTmp2[2]) ; //Les secondes
            result *= 1000; //mise en millisecondes
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    		result = 0;
    	}
    	
    	return result;
    }
    
	/*
	 * Permet de convertir une heure au format HH:MM:SS:MM en
	 * une durée (uniquement les heures minutes et secondes)
	 * */
    public static long stringToDurationSec(String inString)
    {
    	long result = 0;
    	try
    	{
    		//On enleve les espaces avants et après la durée
            String sTmp = (inString.trim());
            
            //Si on a une durée vide on zappe la conversion et on rend un résultat 0
            if (sTmp.length()==0) return 0;

            //On sépare l'heure, les minutes, les seconde et les millisecondes.
            String[] sTmp2 = sTmp.split(":");
            
            if (sTmp2.length < 3)
            	return 0;
            
            result += Long.parseLong(sTmp2[0]) * 60 * 60; //Les heures      
            result += Long.parseLong(sTmp2[1]) * 60; //Les minutes
            result += Long.parseLong(sTmp2[2]) ; //Les secondes
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    		result = 0;
    	}
    	
    	return result;
    }
    
    /**
     * Génère un nom de sortie disponible
     * */
    public static String GenerateOutName(String inDirectory,String inName,String inExt)
    {
    	int iterator =1;
    	/********* Construction du Nom de la destination ************/
    
    	String constructedName = inDirectory;
    	
    	constructedName += inName;
    	constructedName += inExt;

    	File sddir = new File(constructedName);
    	boolean retour = sddir.exists();		
    		
    	while(retour)
    	{
    	 	/********* Construction du Nom de la destination ************/
    	    
    		constructedName = inDirectory;
    	    	
    		constructedName += inName;
    		constructedName += "(" + iterator + ")" ;
    		constructedName += inExt ;
	
    		sddir  = new File(constructedName);
    		retour = sddir.exists();
    		iterator ++;
    	}

		return constructedName;
    }
    
    /**
     * Milliseconds are dropped: 3723456 gives "01:02:03". Hours do not wrap at 24, and above 99
     * they take more digits.
     */
    public static String getDurationFormat(int duration){
    	String strDuration;
		
		int videoTotalSeconds = duration / 1000;
		int videoSecondes = videoTotalSeconds % 60;
		int videoTotalMinutes = videoTotalSeconds / 60;
		int videoMinutes = videoTotalMinutes % 60;
		int videoHours = videoTotalMinutes / 60;
		
		String strHours = String.valueOf(videoHours);
		String strMinutes = String.valueOf(videoMinutes);
		String strSecondes = String.valueOf(videoSecondes);
		
		if(strHours.length() == 1)
			strHours = "0" +  strHours;
		
		if(strMinutes.length() == 1)
			strMinutes = "0" +  strMinutes;
		
		if(strSecondes.length() == 1)
			strSecondes = "0" +  strSecondes;
		
		strDuration = strHours + ":" + strMinutes + ":" + strSecondes;
		
		return strDuration;
    }
    
    /**
     * Same as getDurationFormat plus milliseconds padded to three digits: 3723045 gives
     * "01:02:03.045".
     */
    public static String getDurationFormatWithMs(int duration){
    	String strDuration;
		
		int videoMillisecondes = duration % 1000;
		int videoTotalSeconds = duration / 1000;
		int videoSecondes = videoTotalSeconds % 60;
		int videoTotalMinutes = videoTotalSeconds / 60;
		int videoMinutes = videoTotalMinutes % 60;
		int videoHours = videoTotalMinutes / 60;
		
		String strHours = String.valueOf(videoHours);
		String strMinutes = String.valueOf(videoMinutes);
		String strSecondes = String.valueOf(videoSecondes);
		String strMillisecondes = String.valueOf(videoMillisecondes);
		
		if(strHours.length() == 1)
			strHours = "0" +  strHours;
		
		if(strMinutes.length() == 1)
			strMinutes = "0" +  strMinutes;
		
		if(strSecondes.length() == 1)
			strSecondes = "0" +  strSecondes;
		
		if(strMillisecondes.length() == 1)
			strMillisecondes = "00" +  strMillisecondes;
		else if (strMillisecondes.length() == 2)
			strMillisecondes = "0" +  strMillisecondes;
			
		strDuration = strHours + ":" + strMinutes + ":" + strSecondes + "." +  strMillisecondes;
		
		return strDuration;
    }
}
