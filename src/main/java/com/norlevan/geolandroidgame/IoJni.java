package com.norlevan.geolandroidgame;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.norlevan.geolandroidactivity.GeolAndroidActivity;
import com.norlevan.geolandroidactivity.GeolAndroidActivity.GetFileDialog;
import com.norlevan.wol.R;
import com.google.android.youtube.player.YouTubeIntents;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IoJni
{

    /**
     * Must be set before any method here runs; every UI, intent and clipboard call goes through
     * it.
     */
    public static GeolAndroidActivity activity;
	public static Bitmap bitmapBuffer = null;
	/**
	 * Cache key for bitmapBuffer: headjpg decodes into it, then loadjpgUncompress reuses it when
	 * asked for the same path, so a header query followed by a pixel load decodes once.
	 */
	public static String bitmapName = "";
    /**
     * Load Jpg action.
     * @param filename the full path to the image
     * @return The uncompressed data
     */
    public static int[] loadjpgUncompress(String filename)
    {
        int[] out_data = null;
        //Load the bitmap
        BitmapFactory.Options opt  = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap=null;
        // A matching name returns the cached bitmap, which is never cleared here, so the buffer
        // stays referenced after use.
        if (bitmapName.equals(filename))
        	bitmap = bitmapBuffer;
        else
        	bitmap =BitmapFactory.decodeFile(filename,opt);
        if (bitmap==null)
        	Log.w("GEOL IoJni","In decode loadjpgUncompress : Error while decoding ");
        else
        {
        	//copy pixel data from the Bitmap into the output buffer
        	out_data = new int[bitmap.getWidth()*bitmap.getHeight()];
           	// Stride equals width, so pixels are packed row after row; a 4x3 image fills 12 ints,
           	// one ARGB value each.
           	bitmap.getPixels(out_data, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            System.gc();//call garbage explicitely
        }
        return out_data;
    }

    public static class HeadJpegData
    {
    	public HeadJpegData(int _bpp,int _width, int _height)
    	{
    		bpp = _bpp;
    		height = _height;
    		width = _width;
    	}
    	public HeadJpegData()
    	{
    	}
    	public int bpp = 0;
    	public int width = 0;
    	public int height = 0;
    }

    public static HeadJpegData headjpg(String file)
    {
        //Load the bitmap
        BitmapFactory.Options opt  = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The buffer is decoded again unless it exists and matches the name.
        if (bitmapBuffer == null || !(bitmapName.equals(file)) )
        {
        	bitmapBuffer = BitmapFactory.decodeFile(file, opt);
        	bitmapName = file;
        }
        if (bitmapBuffer == null)
            return null;
        // Bits per pixel come from the decoded config; ARGB_8888 gives 32, so a 640x480 image
        // reports 32, 640, 480.
        HeadJpegData head = new HeadJpegData(getBitsPerPixels(bitmapBuffer.getConfig()), bitmapBuffer.getWidth(), bitmapBuffer.getHeight());
        System.gc();
        return head;
    }

    /**
     * Returns 0 for a config not listed, so callers see 0 rather than an error.
     */
    public static int getBitsPerPixels(Bitmap.Config bitmapConfig)
    {
    	int res = 0;
    	switch (bitmapConfig)
    	{
    	case ALPHA_8:
    		res = 8;
    		break;
    	case ARGB_4444:
    		res =  16;
    		break;
    	case ARGB_8888:
    		res = 32;
    		break;
    	case RGB_565:
    		res = 16;
    		break;
    	default:
    		res = 0;
    		Log.w("GEOL Iojni","Unknown bitmap config");
    		break;
    	}
    	return res;
    }

    /**
     * Returns null both for a null buffer and for bytes that fail to decode.
     */
    public static HeadJpegData headjpgFromBuffer(byte[] src)
    {
    	HeadJpegData head = null;

        if (src == null)
        {
        	Log.w("GEOL Iojni","headjpgFromBuffer : src null");
        }
 	else
        {
        	BitmapFactory.Options opt  = new BitmapFactory.Options();
        	opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        	Bitmap bb = BitmapFactory.decodeByteArray(src, 0, src.length,opt);
        	if (bb != null)
        	{
	    		getBitsPerPixels(bb.getConfig());
        		head = new HeadJpegData(getBitsPerPixels(bb.getConfig()), bb.getWidth(), bb.getHeight());
        		System.gc();
        	}
        }
        return head;
    }

    public static int[] uncompressJpgFromBuffer(byte[] src)
    {
       	int[] out_data = null;
       	BitmapFactory.Options opt  = new BitmapFactory.Options();
     	opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // A null src throws here, unlike headjpgFromBuffer, which checks for it.
        Bitmap bb = BitmapFactory.decodeByteArray(src, 0, src.length,opt);
        if (bb == null)
        	Log.w("GEOL Iojni","IoJni uncompressJpgFromBuffer : Error while decoding jpeg buffer");
        else
        {
        	out_data = new int[bb.getWidth()*bb.getHeight()];
        	bb.getPixels(out_data, 0, bb.getWidth(), 0, 0, bb.getWidth(), bb.getHeight());
        	System.gc();
        }
        return out_data;
    }

    /**
     * Input must hold at least width*height ARGB ints with stride equal to width; q is the JPEG
     * quality passed to compress, 0 to 100.
     */
    public static byte[] convtojpg(int[] input, int width, int height,int q)
    {
    	byte[] output = null;

    	ByteArrayOutputStream bufferOutput = new ByteArrayOutputStream();
    	Bitmap bitmap = Bitmap.createBitmap(input, 0, width, width, height, Bitmap.Config.ARGB_8888);
    	if (bitmap.compress(Bitmap.CompressFormat.JPEG, q, bufferOutput))
    	{
    		output = bufferOutput.toByteArray();
    	}
    	else
    	{
    		Log.w("GEOL Iojni","convtojpg : Error while encoding to jpeg");
    	}
    	if (output == null)
    	{
    		Log.w("GEOL Iojni","output null");
    	}
    	return output;

    }

    /**
     * Parameters are joined with one space unless one side is empty; the result is routed by a
     * ".pdf" suffix, then the "youtubeIntent" name, else opened as a URI.
     */
    public static void startBrowser(int mode, String chexe, String chpar)
    {
    	// mode unused

    	Intent i = new Intent("android.intent.action.VIEW");

    	String act;
    	if (chpar.length() == 0)
    	  act = chexe;
    	else
    	{
    	  if (chexe.length() == 0)
    	    act = chpar;
    	  else
    	    act = chexe + " " + chpar;
    	}
    	if (act.endsWith(".pdf")) {
    	// specially treat the case of the command to open some document=pdf
    		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+ GeolAndroidActivity.gameName+"/"+act;
    		File pdfFile = new File(path);
    		Uri pdfUri = Uri.fromFile(pdfFile);
    		i.setDataAndType(pdfUri, "application/pdf");
    		try {
    			activity.startActivity(i);
		     } catch (ActivityNotFoundException e) {
		    	 
		     // No application to view, ask to download one
			     Log.e("GEOL", "failed to launch intent for pdf");
			     // The dialog must be built on the UI thread, since this method may be called from
			     // another one.
			     activity.runOnUiThread(new Runnable()
			     {
			         @Override
			         public void run() {
					     new AlertDialog.Builder(activity)
					         .setMessage("There is no available application for PDF. Please install a PDF viewer like Adobe Reader.")
					         .setNegativeButton("Ok", null)
					         .show();

			         }
			     });
		     }
	    }
	    else if (chexe.equals("youtubeIntent"))
	    { //If its youtube behavior is slightly difference. you must exactly respect Intent options
	    	if (!YouTubeIntents.isYouTubeInstalled(activity)) {
	            Log.w("GEOL","Youtube App is not installed");
	    	}
	    	else {
	    		// An empty chpar skips the resolve check and just opens the YouTube app by
	    		// package.
	    		if (chpar.isEmpty() || YouTubeIntents.canResolvePlayVideoIntent(activity)) {
	    			Intent yi = new Intent();
	    			if (chpar.length() == 11) { // a YouTube video ID is 11 characters long
	    				yi = YouTubeIntents.createPlayVideoIntent(activity, chpar);
	    			}
	    			else {
	    				if (chpar.length() != 0) {
	    					// A non-empty id of the wrong length starts nothing.
	    					Log.w("GEOL","Video ID invalid");
	    					return;
	    				}
	    				else {
	    					yi.setPackage("com.google.android.youtube");
	    				}
	    			}
	    			activity.startActivity(yi);
	    		}
	    		else {
	    			Log.w("GEOL","Youtube App cannot open video");
	    		}
	    	}
	    }
    	else {
    	// not pdf
    	    Uri u = Uri.parse(act);
    	    i.setData(u);
    	    // added to open browser in a new task
    	    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    activity.startActivity(i);
    	}
    }

    public static String getLocale()
    {
      return Locale.getDefault().toString();
    }

    /**
     * Blocks the calling thread until the dialog sets GetFileDialog.file, so never call it on the
     * UI thread or it waits forever.
     */
    public static String fSelect(  String path,String exts, String title)
    {
      GetFileDialog.path = path;
      GetFileDialog.title = title;
      GetFileDialog.exts = exts;

      // show the file dialog on the UI thread and wait until it sets a file; "." means show it again
      do
      {
        GetFileDialog.file = null;
        activity.runOnUiThread(new Runnable()
        {
          @Override
          public void run() {
              activity.showDialog(GeolAndroidActivity.DIALOG_GET_FILE);
          }
        });

        // Busy wait: file is written by the dialog on another thread and polled here.
        while (GetFileDialog.file == null)
        {
            Thread.yield();
        }
      } while (GetFileDialog.file.compareTo(".") == 0);
     activity.removeDialog(GeolAndroidActivity.DIALOG_GET_FILE);
     return GetFileDialog.file;


    }

    /**
     * Takes a photo with the camera app and records it to the file given by filepath.
     * @param filepath path and name of the file we want to save
     */
    static public void photoCapture(String filepath)
    {
    	Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	// Ensure that there's a camera activity to handle the intent
    	if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null)
    	{
    		// Create the File where the photo should go
    		File imgFile = null;
    		try
    		{
    			imgFile = createImageFile(filepath);
    		} catch (IOException e)
    		{
    			if (e.getLocalizedMessage() != null)
    			{
    				Log.e("GEOL", "photoCapture exception:" + e.getLocalizedMessage());
    			}
    			else
    			{
    				Log.e("GEOL", "An error occured in PhotoCapture");
    			}
    		} // Continue only if the File was successfully created
    		if (imgFile != null)
    		{
    			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
    			activity.startActivityForResult(takePictureIntent, 1);
    		}
    	}
    }

    /**
     * Builds the file used to save a captured photo. If filepath is a directory followed by a file name,
     * that file is used, otherwise 'geol_user_photo.jpg' in the public pictures directory.
     * @param filepath the path and name for the image
     * @return handle on the file used
     * @throws IOException
     */
	private static File createImageFile(String filepath) throws IOException
    {
    	File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    	File img;
    	// Group 1 is everything up to the last slash, group 2 a name.extension of word characters;
    	// "/sdcard/a/pic.jpg" gives "/sdcard/a/" and "pic.jpg", while "pic.jpg" without a slash
    	// falls back to the default.
    	String path_patt = "^(.+/)(\\w+\\.\\w+)$";
    	Pattern p = Pattern.compile(path_patt);
    	Matcher matcher = p.matcher(filepath);

    	if (matcher.find())
    	{
    		dir = new File(matcher.group(1));
    		img = new File(dir,matcher.group(2));
    	}
    	else
    	{
    		img = new File(dir,"geol_user_photo.jpg");
    	}
    	return img;
    }

    public static String getClipboard()
    {
    	ClipboardManager clipboard = GeolAndroidActivity.m_ClipboardManager;
    	String pasteData=null;
    	if (clipboard == null)
    	{
    		Log.e("GEOL", "Clipboard is null");
    	}

    	if (clipboard.hasPrimaryClip())
    	{
    		// Only the first item of the clip is read.
    		ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);

    		// non-text clips have no text
    		CharSequence text = item.getText();
    		// Null is returned when no clip exists or the clip holds no text.
    		if (text != null)
    			pasteData = text.toString();
    	}
    	return pasteData;
    }

    public static void setClipboard(String data)
    {
	   // The clip label is empty; only the text matters to readers.
	   ClipData clip = ClipData.newPlainText("", data);
       GeolAndroidActivity.m_ClipboardManager.setPrimaryClip(clip);
    }

    public static void alert(final String text)
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

	public static String getVersion()
	{
		return activity.getResources().getString(R.string.version);
    }

}
