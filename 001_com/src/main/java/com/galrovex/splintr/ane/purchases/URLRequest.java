/*
 * Runs a purchase verification request in the background. setData supplies the parameters and the
 * manager to notify, and must run before the task executes, because it is the only place
 * mIsComplete and data are set. doInBackground sends the parameters as a GET query on the
 * manager's verification URL and splits the response on commas. onPostExecute then reports the
 * outcome to the manager a single time.
 */
package com.galrovex.splintr.ane.purchases;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class URLRequest extends AsyncTask<Void, Void, Boolean>
{       
	private static String TAG = "URLRequest";
	private Map<String, String> data;
	private Boolean mIsComplete;
	private PurchasesManager mListener;
	/**
	 * Comma-separated fields of the last response line; stays null if no line is read or the
	 * request fails.
	 */
	private List<String> mVerifiedResults;
	
	@Override
	protected Boolean doInBackground(Void... param)
	{
		final String postData = formatFormVariables();
    	HttpURLConnection connection = null;
        BufferedReader reader = null;
        
        try
        {        	
        	URL url = new URL(PurchasesManager.instance().verificationUrl + postData);
        	
        	connection = (HttpURLConnection) url.openConnection();
        	connection.setRequestMethod("GET");
        	
        	// this connects to the server
        	connection.connect();
        	
        	 // creates a stream to get the response from the server
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            // Each line replaces the previous result, so only the last line counts; a body of
            // "a,b" yields [a, b].
            while ((line = reader.readLine()) != null)
            {
            	Log.d(TAG, "InputLine: "+line);
            	String[] mRepsonseResults = line.split(",");
            	mVerifiedResults = Arrays.asList(mRepsonseResults);
            	Log.d(TAG, "URLREQUESTVT: " + line);
            }

            return true;
        }
        catch (FileNotFoundException e)
        {
        	// HttpURLConnection raises this when reading the input stream of a response with a
        	// not-found status.
        	Log.d(TAG, "URLRequest: connection was dropped or refused "+e);
        }
        catch (Exception e)
        {
        	Log.d(TAG, "URLRequest: encountered an error during connection "+e);
        }
        finally
        {
        	if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                	Log.d(TAG, "URLRequest: encountered an error closing the reader "+e);
                	// Returning from finally overrides the true already returned by the try block.
                	return false;
                }
            }
        	
            if (connection != null)
            {
                connection.disconnect();
            }
        }    	
		return false;
	}
	
	private String formatFormVariables()
	{
		StringBuilder sb = new StringBuilder();

        // Joins entries as key=value pairs separated by '&', in the map's iteration order; a pair
        // id = "a b" becomes id=a+b.
        for (Map.Entry<?, ?> entry : data.entrySet())
        {
            if (sb.length() > 0)
            {
                sb.append("&");
            }

            sb.append(String.format("%s=%s",
                        urlencode(entry.getKey().toString()),
                        urlencode(entry.getValue().toString())
            ));
        }

        return sb.toString();
	}
	
	private String urlencode(String s)
	{
		try
		{
            return URLEncoder.encode(s, "UTF-8");
        }
		catch (UnsupportedEncodingException e)
		{
            // Every Java platform must support UTF-8, so this path is not expected; it is rethrown
            // as an unchecked exception.
            throw new UnsupportedOperationException(e);
        }
	}
	
	@Override
    protected void onPostExecute(Boolean result)
    {	
		// The flag ensures the listener is notified only once after each setData.
		if (!mIsComplete)
		{
			mIsComplete = true;
			// If no results were parsed, the manager gets false and null, even when doInBackground
			// returned true.
			if(mVerifiedResults !=null)
			{
				mListener.recieveVerifiedPurchases(result, mVerifiedResults);			
			}
			else
			{
				mListener.recieveVerifiedPurchases(false, null);
			}	
		}
    }
	
	/**
	 * Resets the completion flag and records the parameters and listener; call it before execute.
	 */
	public void setData(Map<String, String> data, PurchasesManager listener, Boolean restoring)
	{
		mIsComplete = false;
		mListener = listener;
    	this.data = data;
    }
}
