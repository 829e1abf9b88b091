/*
 * An immutable news item, set once through the constructor and read through getters.
 */
package cn.com.calrezo.patient.yanhuatalk.domain;

/** A health news item: id, title (name), summary (info), article url and picture. */
public class Tips {
    private String id;
    private String name;
    private String info;
    private String url;
    private String picture;

    /**
     * All five arguments are Strings taken by position, so swapped arguments still compile and
     * fill the wrong fields.
     */
    public Tips(String id, String name, String info, String url, String picture) {
        this.id = id;
        this.name = name;
        this.info = info;
        this.url = url;
        this.picture = picture;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getUrl() {
        return url;
    }

    public String getPicture() {
        return picture;
    }
}
