/*
 * Activity that captures the app link target URI it was launched with into a public static field,
 * then closes right away. It reads the link from the inbound intent first, and only when that
 * yields none does it request a deferred app link from Facebook.
 */
package com.galrovex.splintr.ane.facebook;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import bolts.AppLinks;

import com.facebook.AppLinkData;

public class AppInviteURIActivity extends Activity
{
	/**
	 * Null until a link is found; a later deferred callback can overwrite it.
	 */
	public static Uri appLinkUri = null;
	public AppInviteURIActivity ()
	{
	}
	
	public void logBundle (Bundle bundle, String tag)
	{
		String newline = System.getProperty ("line.separator");
		
		String bundleString = "";
		int counter = 1;
		
		for (String key : bundle.keySet ())
		{
			// Keys are numbered from 1, so keys a and b give "1. a: ..." then "2. b: ...".
			bundleString += (counter++) + ". " + key + ": " +  bundle.getString (key) + newline;
		}
		
		AirFacebookExtension.log (tag + newline + bundleString);
	}

	@Override
	protected void onCreate (android.os.Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		AirFacebookExtension.log ("holy shit I exist");
		appLinkUri = AppLinks.getTargetUrlFromInboundIntent (this, getIntent ());
		if (appLinkUri != null)
		{
			AirFacebookExtension.log ("fbinvite Link Target URL: " + appLinkUri.toString ());
		}
		else
		{
			// request data for the deferred applink
			AppLinkData.fetchDeferredAppLinkData(
				this,
				new AppLinkData.CompletionHandler() 
				{
					@Override
					public void onDeferredAppLinkDataFetched (AppLinkData appLinkData) 
					{
						// no deferred app link available
						if (appLinkData == null)
						{
							return;
						}
						
						appLinkUri = appLinkData.getTargetUri ();
						
						Bundle bundle = appLinkData.getArgumentBundle ();
						
						logBundle (bundle, "fbinvite bundle");
					}
				});
		}
		// Finishing does not wait for the deferred fetch, so its callback may set appLinkUri after
		// this activity is gone.
		finish ();

	}


}
