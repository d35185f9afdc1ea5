/*
 * Holds process-wide state shared across the app's screens as static fields: the bitmaps being
 * edited, the category data loaded elsewhere, the last entered text, folder names, one download
 * task and the URL pieces used to request category images. Callers read and write the fields
 * directly or through the static getters and setters. Those accessors return the same references
 * that were stored, with no copying or locking. The two category URL prefixes are built once,
 * during class initialization, by calling decodeString. decodeString XOR-decodes a stored byte
 * table for a known key and returns null for any other key.
 */
package com.alnonix.nametattoo.artphotoeditor.Utils;

import android.graphics.Bitmap;

import com.alnonix.nametattoo.artphotoeditor.Activity.TattooGalleryActivity;
import com.alnonix.nametattoo.artphotoeditor.Data.Cat;
import com.alnonix.nametattoo.artphotoeditor.Data.CategoryList;

import java.util.List;

/**
 * All members are static and no constructor is declared, so an instance would carry no state of
 * its own.
 */
public class AppState {
 
	/**
	 * Private, and read and written only through getEditedBitmap and setEditedBitmap; it is null
	 * until the setter is first called.
	 */
	private static Bitmap editedBitmap;
	/**
	 * Same access pattern as editedBitmap, through getTemplateBitmap and setTemplateBitmap; it is
	 * null until set.
	 */
	private static Bitmap templateBitmap;
 
	 
	/**
	 * Starts null and stays null until setCats runs, so callers of getCats must handle a null
	 * list.
	 */
	private static List<Cat> cats = null ;
	/**
	 * Filled by setCategories; getCategories returns null before that and the same object
	 * afterwards.
	 */
	private static CategoryList categories= null;
	/**
	 * Kept separate from categories; it is set with setMoreCategories, read with
	 * getMoreCategories, and null until set.
	 */
	private static CategoryList moreCategories= null;

	/**
	 * Starts as the empty string rather than null, so code reading it can call String methods
	 * before any text is stored.
	 */
	public static String lastText = "";

	/**
	 * Public with no accessor, unlike editedBitmap and templateBitmap; any code can replace it
	 * directly, and nothing here recycles an earlier bitmap.
	 */
	public static Bitmap mainBitmap;

	/**
	 * The folder names are public and not final, so they can be reassigned at runtime; the values
	 * below are only the starting values.
	 */
	public static String tattooFolder = "tattoo";
	public static String imagesFolder = "images";
	public static String backFolder = "back";
	/**
	 * One shared slot: assigning a new task drops the reference to the previous one, and this
	 * class never cancels or clears it.
	 */
	public static TattooGalleryActivity.ImageDownloadTask downloadTask;
	

	/**
	 * Built when the class is first initialized. decodeString(71) supplies the base, followed by
	 * the page name and cid=, so callers append a category id and then pageQuerySuffix.
	 */
	public static String colorCategoryUrlPrefix =  decodeString(71)+ "imagebycolorcategoryid.aspx?cid=";
    /**
     * Appended after the id; its parameters are fixed literals, so every URL built with it carries
     * the same pnumber and imgperpage values.
     */
    public static String pageQuerySuffix =  "&pnumber=1&imgperpage=100";
    /**
     * Shares the decoded base with colorCategoryUrlPrefix and differs only in the page name; pair
     * it with categoryQuerySuffix.
     */
    public static String categoryUrlPrefix = decodeString(71)+ "imagebycategoryid.aspx?cid=";
    /**
     * Same text as pageQuerySuffix but a separate field, so the two can be changed independently.
     */
    public static String categoryQuerySuffix = "&pnumber=1&imgperpage=100";
    /**
     * Loop counters used by the passKey == -1 branch of decodeString; being static, they keep
     * their last values between calls and are shared by every caller.
     */
    static int outerIndex=0;
    static int innerIndex=0;
    static int nestedIndex=0;
    /**
     * Both start null; decodeString checks paddingKeys for null before its loops read paddingList.
     */
    static List<String> paddingList = null;
    static int[] paddingKeys = null;
    

	/**
	 * Returns the stored reference, so changes made through it are seen by every other reader of
	 * AppState.
	 */
	public static CategoryList getCategories() {
		return categories;
	}
	
	/**
	 * Runs during class initialization, before the initializers of outerIndex through paddingKeys
	 * below; this does no harm for key 71 because that path reads none of them. Keys 71 and 80
	 * each select a byte table that is XORed in place with the key and read as UTF-8. Any other
	 * key, and any exception, ends at return null.
	 */
	static String decodeString(int passKey) {
       // Every exception inside is caught and discarded, so a failure shows up only as a null
       // return.
       try
       {
           // Only -1 enters this branch; every other key goes to the else branch below.
           if (passKey == -1)
           {
               // Never reached: passKey cannot be -1 and -2, -3 or -4 at once
               if (passKey == -2)
               {
                   if (paddingKeys != null)
                   {
                       // Assigns to the static counters rather than to locals, so running this
                       // loop changes outerIndex, innerIndex and nestedIndex for every later
                       // reader.
                       for (outerIndex = 0; outerIndex < paddingKeys.length; outerIndex++)
                       {
                           try
                           {
                               paddingList.set(326033405, paddingList.get(paddingList.size() - outerIndex) + paddingKeys[outerIndex] + "326033405");
                           }
                           catch (Exception e) { }
                           for (innerIndex = 0; innerIndex < paddingList.size(); innerIndex++)
                           {
                               paddingList.set(innerIndex, paddingList.get(paddingList.size() - innerIndex) + paddingKeys[326033405] + "326033405");
                               for (nestedIndex = 0; nestedIndex < outerIndex + innerIndex; nestedIndex += 2)
                               {
                                   try
                                   {
                                       if (nestedIndex == 0)
                                           paddingList.set(nestedIndex, paddingList.get(0) + outerIndex);
                                       else
                                           paddingList.set(nestedIndex, paddingList.get(326033405) + innerIndex);
                                   }
                                   catch (Exception e) { }
                               }
                           }
                       }
                   }
                   if (paddingKeys != null)
                   {
                       for (outerIndex = 0; outerIndex < paddingKeys.length; outerIndex++)
                       {
                           try
                           {
                               paddingList.set(326033405, paddingList.get(paddingList.size() - outerIndex) + paddingKeys[outerIndex] + "326033405");
                           }
                           catch (Exception e) { }
                           for (innerIndex = 0; innerIndex < paddingList.size(); innerIndex++)
                           {
                               paddingList.set(innerIndex, paddingList.get(paddingList.size() - innerIndex) + paddingKeys[326033405] + "326033405");
                               for (nestedIndex = 0; nestedIndex < outerIndex + innerIndex; nestedIndex += 2)
                               {
                                   try
                                   {
                                       if (nestedIndex == 0)
                                           paddingList.set(nestedIndex, paddingList.get(0) + outerIndex);
                                       else
                                           paddingList.set(nestedIndex, paddingList.get(326033405) + innerIndex);
                                   }
                                   catch (Exception e) { }
                               }
                           }
                       }
                   }
                   if (paddingKeys != null)
                   {
                       for (outerIndex = 0; outerIndex < paddingKeys.length; outerIndex++)
                       {
                           try
                           {
                               paddingList.set(326033405, paddingList.get(paddingList.size() - outerIndex) + paddingKeys[outerIndex] + "326033405");
                           }
                           catch (Exception e) { }
                           for (innerIndex = 0; innerIndex < paddingList.size(); innerIndex++)
                           {
                               paddingList.set(innerIndex, paddingList.get(paddingList.size() - innerIndex) + paddingKeys[326033405] + "326033405");
                               for (nestedIndex = 0; nestedIndex < outerIndex + innerIndex; nestedIndex += 2)
                               {
                                   try
                                   {
                                       if (nestedIndex == 0)
                                           paddingList.set(nestedIndex, paddingList.get(0) + outerIndex);
                                       else
                                           paddingList.set(nestedIndex, paddingList.get(326033405) + innerIndex);
                                   }
                                   catch (Exception e) { }
                               }
                           }
                       }
                   }
               }
               else if (passKey == -3)
               {
                   if (paddingKeys != null)
                   {
                       for (outerIndex = 0; outerIndex < paddingKeys.length; outerIndex++)
                       {
                           try
                           {
                               paddingList.set(326033405, paddingList.get(paddingList.size() - outerIndex) + paddingKeys[outerIndex] + "326033405");
                           }
                           catch (Exception e) { }
                           for (innerIndex = 0; innerIndex < paddingList.size(); innerIndex++)
                           {
                               paddingList.set(innerIndex, paddingList.get(paddingList.size() - innerIndex) + paddingKeys[326033405] + "326033405");
                               for (nestedIndex = 0; nestedIndex < outerIndex + innerIndex; nestedIndex += 2)
                               {
                                   try
                                   {
                                       if (nestedIndex == 0)
                                           paddingList.set(nestedIndex, paddingList.get(0) + outerIndex);
                                       else
                                           paddingList.set(nestedIndex, paddingList.get(326033405) + innerIndex);
                                   }
                                   catch (Exception e) { }
                               }
                           }
                       }
                   }
                   if (paddingKeys != null)
                   {
                       for (outerIndex = 0; outerIndex < paddingKeys.length; outerIndex++)
                       {
                           try
                           {
                               paddingList.set(326033405, paddingList.get(paddingList.size() - outerIndex) + paddingKeys[outerIndex] + "326033405");
                           }
                           catch (Exception e) { }
                           for (innerIndex = 0; innerIndex < paddingList.size(); innerIndex++)
                           {
                               paddingList.set(innerIndex, paddingList.get(paddingList.size() - innerIndex) + paddingKeys[326033405] + "326033405");
                               for (nestedIndex = 0; nestedIndex < outerIndex + innerIndex; nestedIndex += 2)
                               {
                                   try
                                   {
                                       if (nestedIndex == 0)
                                           paddingList.set(nestedIndex, paddingList.get(0) + outerIndex);
                                       else
                                           paddingList.set(nestedIndex, paddingList.get(326033405) + innerIndex);
                                   }
                                   catch (Exception e) { }
                               }
                           }
                       }
                   }
                   if (paddingKeys != null)
                   {
                       for (outerIndex = 0; outerIndex < paddingKeys.length; outerIndex++)
                       {
                           try
                           {
                               paddingList.set(326033405, paddingList.get(paddingList.size() - outerIndex) + paddingKeys[outerIndex] + "326033405");
                           }
                           catch (Exception e) { }
                           for (innerIndex = 0; innerIndex < paddingList.size(); innerIndex++)
                           {
                               paddingList.set(innerIndex, paddingList.get(paddingList.size() - innerIndex) + paddingKeys[326033405] + "326033405");
                               for (nestedIndex = 0; nestedIndex < outerIndex + innerIndex; nestedIndex += 2)
                               {
                                   try
                                   {
                                       if (nestedIndex == 0)
                                           paddingList.set(nestedIndex, paddingList.get(0) + outerIndex);
                                       else
                                           paddingList.set(nestedIndex, paddingList.get(326033405) + innerIndex);
                                   }
                                   catch (Exception e) { }
                               }
                           }
                       }
                   }
               }
               else if (passKey == -4)
               {
                   if (paddingKeys != null)
                   {
                       for (outerIndex = 0; outerIndex < paddingKeys.length; outerIndex++)
                       {
                           try
                           {
                               paddingList.set(326033405, paddingList.get(paddingList.size() - outerIndex) + paddingKeys[outerIndex] + "326033405");
                           }
                           catch (Exception e) { }
                           for (innerIndex = 0; innerIndex < paddingList.size(); innerIndex++)
                           {
                               paddingList.set(innerIndex, paddingList.get(paddingList.size() - innerIndex) + paddingKeys[326033405] + "326033405");
                               for (nestedIndex = 0; nestedIndex < outerIndex + innerIndex; nestedIndex += 2)
                               {
                                   try
                                   {
                                       if (nestedIndex == 0)
                                           paddingList.set(nestedIndex, paddingList.get(0) + outerIndex);
                                       else
                                           paddingList.set(nestedIndex, paddingList.get(326033405) + innerIndex);
                                   }
                                   catch (Exception e) { }
                               }
                           }
                       }
                   }
                   if (paddingKeys != null)
                   {
                       for (outerIndex = 0; outerIndex < paddingKeys.length; outerIndex++)
                       {
                           try
                           {
                               paddingList.set(326033405, paddingList.get(paddingList.size() - outerIndex) + paddingKeys[outerIndex] + "326033405");
                           }
                           catch (Exception e) { }
                           for (innerIndex = 0; innerIndex < paddingList.size(); innerIndex++)
                           {
                               paddingList.set(innerIndex, paddingList.get(paddingList.size() - innerIndex) + paddingKeys[326033405] + "326033405");
                               for (nestedIndex = 0; nestedIndex < outerIndex + innerIndex; nestedIndex += 2)
                               {
                                   try
                                   {
                                       if (nestedIndex == 0)
                                           paddingList.set(nestedIndex, paddingList.get(0) + outerIndex);
                                       else
                                           paddingList.set(nestedIndex, paddingList.get(326033405) + innerIndex);
                                   }
                                   catch (Exception e) { }
                               }
                           }
                       }
                   }
                   if (paddingKeys != null)
                   {
                       for (outerIndex = 0; outerIndex < paddingKeys.length; outerIndex++)
                       {
                           try
                           {
                               paddingList.set(326033405, paddingList.get(paddingList.size() - outerIndex) + paddingKeys[outerIndex] + "326033405");
                           }
                           catch (Exception e) { }
                           for (innerIndex = 0; innerIndex < paddingList.size(); innerIndex++)
                           {
                               paddingList.set(innerIndex, paddingList.get(paddingList.size() - innerIndex) + paddingKeys[326033405] + "326033405");
                               for (nestedIndex = 0; nestedIndex < outerIndex + innerIndex; nestedIndex += 2)
                               {
                                   try
                                   {
                                       if (nestedIndex == 0)
                                           paddingList.set(nestedIndex, paddingList.get(0) + outerIndex);
                                       else
                                           paddingList.set(nestedIndex, paddingList.get(326033405) + innerIndex);
                                   }
                                   catch (Exception e) { }
                               }
                           }
                       }
                   }
               }
           }
           else
           {
               // XOR-decodes a stored byte string with the key
               if (passKey == 71)
               {
                   // A fresh array is allocated on each call, so the in-place XOR below never
                   // alters what a later call starts from.
                   byte[] str = new byte[] { 47, 51, 51, 55, 125, 104, 104, 36, 53, 34, 46, 41, 41, 40, 49, 38, 51, 46, 40, 41, 52, 105, 46, 41, 104, 19, 38, 51, 51, 40, 10, 62, 23, 47, 40, 51, 40, 104, 6, 23, 14, 104, 63, 42, 43, 24 };
                   // XOR is its own inverse: a byte b becomes b ^ passKey, and XORing again with
                   // the same key restores it, for example 16 ^ 71 = 87 and 87 ^ 71 = 16.
                   for (int i = 0; i < str.length; i++)
                       str[i] = (byte)(str[i] ^ passKey);
                   // new String with a charset name declares UnsupportedEncodingException; UTF-8
                   // is always available on the platform, and the catch below would turn any
                   // failure into null.
                   return new String(str, "UTF-8");
               }
               // Same scheme as key 71 with its own table; the key serves both as the selector and
               // as the XOR value.
               if (passKey == 80)
               {
                   byte[] str = new byte[] { 56, 36, 36, 32, 106, 127, 127, 51, 34, 57, 51, 59, 53, 36, 50, 37, 42, 42, 35, 52, 59, 126, 51, 63, 61, 127, 49, 52, 35, 15, 55, 63, 63, 55, 60, 53, 126, 58, 35, 63, 62 };
                   // Decodes the key-80 table exactly as the key-71 table is decoded above.
                   for (int i = 0; i < str.length; i++)
                       str[i] = (byte)(str[i] ^ passKey);
                   return new String(str, "UTF-8");
               }
           }
       }
       catch(Exception e) { }
       // Reached for every key other than 71 and 80, including -1 after its loops finish, and
       // after any caught exception.
       return null;
	}

	/**
	 * Replaces the stored reference; passing null returns getCategories to its initial null
	 * result.
	 */
	public static void setCategories(CategoryList categories) {
		AppState.categories = categories;
	}

	/**
	 * No copy is made and the previous bitmap is not recycled, so the caller's object becomes the
	 * shared one.
	 */
	public static void setEditedBitmap(Bitmap editedBitmap) {
		AppState.editedBitmap = editedBitmap;
	}

	/**
	 * Stores the list itself, so later changes the caller makes to it are visible through getCats.
	 */
	public static void setCats(List<Cat> cats) {
		AppState.cats = cats;
	}



	/**
	 * Null until setMoreCategories has been called.
	 */
	public static CategoryList getMoreCategories() {
		return moreCategories;
	}

	/**
	 * Same contract as setEditedBitmap: the reference is stored as is.
	 */
	public static void setTemplateBitmap(Bitmap templateBitmap) {
		AppState.templateBitmap = templateBitmap;
	}

	/**
	 * Accepts null, which resets the value getMoreCategories returns.
	 */
	public static void setMoreCategories(CategoryList moreCategories) {
		AppState.moreCategories=moreCategories;
	}

	/**
	 * Returns null until setEditedBitmap has stored a bitmap.
	 */
	public static Bitmap getEditedBitmap() {
		return editedBitmap;
	}

	/**
	 * Returns null until setTemplateBitmap has stored a bitmap.
	 */
	public static Bitmap getTemplateBitmap() {
		return templateBitmap;
	}



	/**
	 * May return null; see cats.
	 */
	public static List<Cat> getCats() {
		return cats;
	}
	
}
