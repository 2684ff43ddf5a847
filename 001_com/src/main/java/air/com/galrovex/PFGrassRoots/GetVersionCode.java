package air.com.galrovex.PFGrassRoots;

import android.os.Build;

public class GetVersionCode
{
	/**
	 * Prints AIR_BUILD_VERSION alone on stdout, so running this class yields just the version
	 * string.
	 */
	public static void main(String[] args)
	{
		System.out.println(AIR_BUILD_VERSION);
	}

	public static String AIR_BUILD_VERSION = "33.0.2.338";

	/**
	 * Get the primary ABI for this application, to use for native code compatibility checks.
	 * All native code will be compiled for a particular ABI, and only compatible ABIs can load
	 * these libraries.
	 * API level 21 and higher (Android 5.0) support multiple ABIs. On these platforms, this function
	 * will always return the primary ABI of this application.
	 * API levels lower than 21 only support a single ABI, and native code of a different ABI cannot
	 * ever be loaded in this application. This function will therefore always return the default,
	 * primary ABI supported by the current device.
	 */
	public static String getAbi()
	{
		// SUPPORTED_ABIS is ordered by preference, so index 0 is the primary ABI.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
	}
}
