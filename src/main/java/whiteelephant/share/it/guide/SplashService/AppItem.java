package whiteelephant.share.it.guide.SplashService;

/**
 * One of the other apps that SplashExtCategoryAdapter lists.
 */
public class AppItem {

    private final String appName;
    private final String appIcon;
    private final String packageName;

    public AppItem(String appName, String appIcon, String packageName) {
        this.appName = appName;
        this.appIcon = appIcon;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    /** Address of the app's icon. */
    public String getAppIcon() {
        return appIcon;
    }

    public String getPackageName() {
        return packageName;
    }
}
