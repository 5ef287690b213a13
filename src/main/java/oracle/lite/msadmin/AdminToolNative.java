package oracle.lite.msadmin;

/**
 * Starts and stops the database service through the native library "oladmin".
 */
class AdminToolNative
{
  static
  {
    System.loadLibrary("oladmin");
  }

  /**
   * Returns 0 when the service was started, non-zero when it already ran.
   */
  static native int startService();

  /**
   * Returns 0 when the service was stopped, non-zero when it was not running.
   */
  static native int stopService();
}
