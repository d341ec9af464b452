package com.valretec.adan.utils;

/**
 * Constants shared by the screens, the helpers and the services.
 */
public class GlobalVariables {

    // Folder name under external storage used by the database helpers.
    public static final String folder_name = "Adan";

    // Assets folder of the adhan sounds: adhan_assets_folder + value + ".mp3".
    public static final String adhan_assets_folder = "athan/";

    // Sent when the user chooses a new city.
    public static final String ACTION_BROADCAST_CHANGE_LOCATION = "com.valretec.adan.ACTION_BROADCAST_CHANGE_LOCATION";

    // Request codes of startActivityForResult.
    public static final int request_code_search = 100;
    public static final int request_code_offset = 101;
    public static final int request_code_athan = 102;
    public static final int request_code_mosque = 103;

    // Shared preferences keys.
    public static final String pref_next_alarm_prayer = "pref_next_alarm_prayer";
    public static final String pref_is_first_time = "pref_is_first_time";
    public static final String pref_selected_athan = "pref_selected_athan";
    public static final String pref_is_first_read = "pref_is_first_read";

    // Columns of Locations.db.
    public static final String column_Id = "_id";
    public static final String column_CityName = "city_name";
    public static final String column_CityNameAr = "city_name_ar";
    public static final String column_Latitude = "latitude";
    public static final String column_Longitude = "longitude";
    public static final String column_Altitude = "altitude";
    public static final String column_TimeZone = "time_zone";
    public static final String column_CountryCode = "country_code";
    public static final String column_CountryName = "country_name";
    public static final String column_CountryNameFr = "country_name_fr";
    public static final String column_CountryNameAr = "country_name_ar";
    public static final String column_MethodCalc = "method";

    // Places nearby search (mosques); MosqueActivity appends &location=, &radius= and &language=.
    public static final String url_mosque = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?type=mosque";

    // JSON keys of the Places response and extras of MapMosqueActivity.
    public static final String keyStatus = "status";
    public static final String keyResults = "results";
    public static final String keyId = "place_id";
    public static final String keyName = "name";
    public static final String keyVicinity = "vicinity";
    public static final String keyGeometry = "geometry";
    public static final String keylocation = "location";
    public static final String keyLat = "lat";
    public static final String keyLng = "lng";
    public static final String keyLatitude = "latitude";
    public static final String keyLongitude = "longitude";

    // Test device registered with the ad requests.
    public static final String debug_phone = "TEST_DEVICE_ID";

    public static final String contact_email = "contact@valretec.com";
    public static final String linkPrivacy = "https://www.valretec.com/privacy-policy";

    // Tags used in the duas' content, replaced by the markup at the same index.
    public static final String[] baliseList = {"[b]", "[/b]", "[i]", "[/i]", "[br]"};
    public static final String[] htmlList = {"<b>", "</b>", "<i>", "</i>", "<br/>"};
}
