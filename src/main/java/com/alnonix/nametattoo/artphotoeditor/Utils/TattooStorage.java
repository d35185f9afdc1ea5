/*
 * Persists two lists as Gson JSON arrays in private SharedPreferences: Download records under key
 * "download" in file "downloadtattoos", and Cat entries under key "store" in file "moretattoos".
 * Every change is a read-modify-write. A getter deserializes the whole array into a new ArrayList,
 * the caller edits it, and a store method serializes the whole list back and commits it. Cat
 * entries are matched by getName and Download records by getCatname, so those names act as keys.
 */
package com.alnonix.nametattoo.artphotoeditor.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.alnonix.nametattoo.artphotoeditor.Data.Cat;
import com.alnonix.nametattoo.artphotoeditor.Data.Download;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TattooStorage {
 
	/**
	 * Returns null, not an empty list, when nothing has been stored yet. Otherwise it returns a
	 * new ArrayList the caller may modify without touching the stored data until storeDownloads
	 * runs.
	 */
	public ArrayList<Download> getDownloads(Context ctx) {
        // Get from the SharedPreferences
        SharedPreferences settings = ctx.getSharedPreferences("downloadtattoos",Context.MODE_PRIVATE);
        
        if (settings.contains("download")) {
            String json = settings.getString("download", null);
            Gson gson = new Gson();
            Download[] storedItems = gson.fromJson(json, Download[].class);
            
            
            List<Download> storedList = Arrays.asList(storedItems);
            ArrayList<Download> preStored = new ArrayList<Download>(storedList);
            return preStored;
        }
        else
        {
        	return null;
        }
 
		
	}
	
	/**
	 * Differs from addMoreTattoo only by the toast shown after a successful save.
	 */
	public void addTattoo(Context ctx, Cat added) {
		
		List<Cat> tempStored =getTattoos(ctx);
		
		
		if(tempStored==null)
		{
			tempStored=new ArrayList<Cat>();
		}
		
		
		Boolean alreadyStored=false;
		
		
		for(int a=0;a<tempStored.size();a++)
		{
			// Entries are matched by name. When the name is already stored, nothing is saved and no
			// toast is shown.
			if(tempStored.get(a).getName().equals(added.getName()))
			{
				alreadyStored=true;
				break;
			}
			
		}
		
		
		if(!alreadyStored)
		{
			tempStored.add(added);
			
			storeMoreTattoos(ctx,tempStored);
			
			Toast.makeText(ctx, "Added to Tattoos", Toast.LENGTH_SHORT).show();
		}

	}
	
	
	
	
	/**
	 * Upserts by catname. With stored [A pos 3], saving A pos 7 leaves one entry with pos 7, while
	 * saving B appends a second entry; the list is written back in both cases.
	 */
	public void saveDownload(Context ctx, Download added) {
		
		List<Download> tempStored =getDownloads(ctx);
		
		
		if(tempStored==null)
		{
			tempStored=new ArrayList<Download>();
		}
		
		
		Boolean alreadyStored=false;
		
		
		for(int a=0;a<tempStored.size();a++)
		{
			if(tempStored.get(a).getCatname().equals(added.getCatname()))
			{
				alreadyStored=true;
				
				tempStored.get(a).setDownloadpos(added.getDownloadpos());
				
				tempStored.get(a).setDone(added.getDone());
				
				
				// Reassigns a value equal to the one just matched, so the entry's catname is
				// unchanged.
				tempStored.get(a).setCatname(added.getCatname());
				break;
			}
			
		}
		
		
		if(alreadyStored)
		{
			
			storeDownloads(ctx,tempStored);
		}
		else
		{
			tempStored.add(added);
	
			storeDownloads(ctx,tempStored);
		}

	}
	
	/**
	 * Overwrites the whole stored array with the given list; commit() writes synchronously before
	 * returning.
	 */
	public void storeDownloads(Context ctx, List<Download> added)
	{
        // Save the preferences
        SharedPreferences settings = ctx.getSharedPreferences(
                "downloadtattoos", Context.MODE_PRIVATE);
        
        
        SharedPreferences.Editor confsEditor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(added);
        confsEditor.putString("download", json);
        confsEditor.commit();
	}
	
	
	
	

	/**
	 * Works like getDownloads for the moretattoos file: null when the store key is absent,
	 * otherwise a new mutable ArrayList.
	 */
	public ArrayList<Cat> getTattoos(Context ctx) {
        // Get from the SharedPreferences
        SharedPreferences settings = ctx.getSharedPreferences("moretattoos",Context.MODE_PRIVATE);
        
        if (settings.contains("store")) {
            String json = settings.getString("store", null);
            Gson gson = new Gson();
            Cat[] storedItems = gson.fromJson(json, Cat[].class);
            
            
            List<Cat> storedList = Arrays.asList(storedItems);
            ArrayList<Cat> preStored = new ArrayList<Cat>(storedList);
            return preStored;
        }
        else
        {
        	return null;
        }
 
		
	}
	
	/**
	 * Adds only when no stored entry has the same name, and saves without any toast.
	 */
	public void addMoreTattoo(Context ctx, Cat added) {
		
		List<Cat> tempStored =getTattoos(ctx);
		
		
		if(tempStored==null)
		{
			tempStored=new ArrayList<Cat>();
		}
		
		
		Boolean alreadyStored=false;
		
		
		for(int a=0;a<tempStored.size();a++)
		{
			if(tempStored.get(a).getName().equals(added.getName()))
			{
				alreadyStored=true;
				break;
			}
			
		}
		
		
		if(!alreadyStored)
		{
			tempStored.add(added);

			storeMoreTattoos(ctx,tempStored);
		}

	}
	
	public void storeMoreTattoos(Context ctx, List<Cat> added)
	{
        // Save the preferences
        SharedPreferences settings = ctx.getSharedPreferences(
                "moretattoos", Context.MODE_PRIVATE);
        
        
        SharedPreferences.Editor confsEditor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(added);
        confsEditor.putString("store", json);
        confsEditor.commit();
        
	}
	
	

	/**
	 * Treats a missing list as empty, so it returns false before anything has been stored.
	 */
	public Boolean isTattooAdded(Context ctx, Cat compare) {
		Boolean result =false;

		List<Cat> tempStored =getTattoos(ctx);
		
		
		if(tempStored==null)
		{
			tempStored=new ArrayList<Cat>();
		}
		
		
	
		
		
		for(int a=0;a<tempStored.size();a++)
		{
			if(tempStored.get(a).getName().equals(compare.getName()))
			{
				result=true;
				break;
			}
			
		}
		
		return result;
		
	}

	/**
	 * Removes at most the first entry with a matching name, and saves only when one was removed.
	 */
	public void removeTattoo(Context ctx, Cat removed) {
		ArrayList<Cat> preStored=getTattoos(ctx);
		
		if(preStored!=null)
		{
			for(int a=0;a<preStored.size();a++)
			{
				if(preStored.get(a).getName().equals(removed.getName()))
				{
					preStored.remove(preStored.get(a));
					
					storeMoreTattoos(ctx,preStored);
					break;
				}
			}
		}
		
		
		// Shown on every call, including when no entry matched or nothing was stored.
		Toast.makeText(ctx, "Removed from Tattoos", Toast.LENGTH_SHORT).show();
	}
	

}
