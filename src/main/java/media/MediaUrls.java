package media;

/**
 * Media addresses as they come out of a JSON page: escaped slashes and ampersands are undone.
 */
public final class MediaUrls {
    public static String resolve(String url) {
        if (url == null) {
            return null;
        }
        return url.replace("\\u0026", "&").replace("\\/", "/");
    }
}
