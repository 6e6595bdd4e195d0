package com.pelvaren.sdk;

public class Build {

	/** sdk标识 */
	public static final String SDK_TAG = "ULink";

	/** sdk日志标识 */
	public static final String SDK_LOG_TAG = "ULinkLog";

	/** sdk版本号 */
	public static final String SDK_VERSION_NAME = "1.0.5";

	/**
	 * Numeric version, 5 for 1.0.5; change together with SDK_VERSION_NAME.
	 */
	public static final int SDK_VERSION_CODE = 5;

}
