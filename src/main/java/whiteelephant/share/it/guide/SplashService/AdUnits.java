package whiteelephant.share.it.guide.SplashService;

/**
 * Ad and account settings that SplashActivity copies from the settings server's reply, and the
 * parts of that server's addresses, all on the server of MyApplication.baseUrl.
 */
public class AdUnits {

    /** Set by MyApplication from its baseUrl. */
    public static String firstLaunchUrl;
    public static String apiPath = "api/";
    public static String appsDataEndpoint = "myappsdata";

    public static boolean flag;
    public static String admobAppId = "";
    public static String admobBanner = "";
    public static String admobInterstitial = "";
    public static String admobNative = "";
    public static String fbNativeBanner = "";
    public static String fbInterstitial = "";
    public static String fbNative = "";
    public static String accountName = "";
    public static String accountLink = "";
    public static String accountPolicy = "";
    /** JSON array text of the other apps, objects with app_name, app_icon and package_name. */
    public static String backAppList = "";
    public static String checkUpdates = "";
}
