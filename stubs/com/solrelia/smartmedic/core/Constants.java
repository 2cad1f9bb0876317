// Stand-in for the SmartMedic SDK's settings com.solrelia.smartmedic.core.Constants (not served): the
// site id and licence key that the app hands to the scanner.
package com.solrelia.smartmedic.core;

public class Constants {
    public static String site_id = "";
    public static String license_key = "";
}
