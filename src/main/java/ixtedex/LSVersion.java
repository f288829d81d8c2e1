package ixtedex;

/** Version and licence of the native library. */
public class LSVersion
{
	/** Returns the major version number. */
	public static int getMajorVersionNumber()
	{
		// These static methods take no solver, so they do no checkEnv and work before any IxteDex
		// exists.
		return IxteDexJNI.major_version();
	}

	/** Returns the minor version number. */
	public static int getMinorVersionNumber()
	{
		return IxteDexJNI.minor_version();
	}

	/** Returns the build date as yyyymmdd. */
	public static int getBuildDate()
	{
		return IxteDexJNI.build_date();
	}

	/** Returns the version code: major * 100 + minor. */
	public static int getVersionCode()
	{
		// For example, major 9 and minor 5 give 905.
		return IxteDexJNI.version_code();
	}

	/** Returns the version as a string. */
	public static String getVersion()
	{
		StringBuilder s = new StringBuilder();
		IxteDexJNI.version(s);
		return s.toString();
	}

	/** Returns information about the native library. */
	public static String getInfo()
	{
		StringBuilder s = new StringBuilder();
		IxteDexJNI.info(s);
		return s.toString();
	}

	/** Returns the platform of the native library. */
	public static String getPlatform()
	{
		StringBuilder s = new StringBuilder();
		IxteDexJNI.platform(s);
		return s.toString();
	}

	/** Returns the copyright of the native library. */
	public static String getCopyright()
	{
		StringBuilder s = new StringBuilder();
		IxteDexJNI.copyright(s);
		return s.toString();
	}

	/** Returns the path of the licence file. */
	public static String getLicensePath()
	{
		StringBuilder s = new StringBuilder();
		IxteDexJNI.license_path(s);
		return s.toString();
	}

	/** Sets the path of the licence file. */
	public static void setLicensePath(String path)
	{
		// The licence path and content are static and passed with no solver handle, so they are
		// not tied to any one solver.
		IxteDexJNI.set_license_path(new StringBuilder(path));
	}

	/** Returns the content of the licence. */
	public static String getLicenseContent()
	{
		StringBuilder s = new StringBuilder();
		IxteDexJNI.license_content(s);
		return s.toString();
	}

	/** Sets the content of the licence. */
	public static void setLicenseContent(String content)
	{
		IxteDexJNI.set_license_content(new StringBuilder(content));
	}
}
