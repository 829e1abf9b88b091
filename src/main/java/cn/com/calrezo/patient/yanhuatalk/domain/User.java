package cn.com.calrezo.patient.yanhuatalk.domain;

/**
 * A chat contact: user name, nick, display name and the index letter of the contact list.
 */
public class User {
    private String username;
    private String nick;
    private String name;
    private String header;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
