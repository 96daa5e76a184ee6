package appopen;

public abstract class AdState {
    /**
     * Whether the open ad may run when the app returns to the foreground.
     */
    public static boolean loadOnResumeAppOpen;

    /**
     * False while a full-screen ad is on screen, so no open ad is shown over it.
     */
    public static boolean canShowAd = true;
}
