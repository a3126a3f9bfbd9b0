package unnamed;

public final class NotificationHelper {
    private NotificationHelper() {
    }

    /**
     * Called just before a notification channel is created; nothing needs doing first, so it
     * does nothing.
     */
    public static void prepare() {
    }
}
