// Stand-in for the Easemob chat SDK's com.easemob.chat.EMContactManager: contacts and sent contact requests, kept in memory.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {

    private static final EMContactManager instance = new EMContactManager();

    private final List<String> contacts = new ArrayList<String>();
    /** Sent requests: user name to the greeting sent with it, awaiting the other side. */
    private final Map<String, String> requests = new LinkedHashMap<String, String>();

    public static EMContactManager getInstance() {
        return instance;
    }

    /** Records a contact request to userName; it needs a signed-in user and a user name that is not one's own. */
    public synchronized void addContact(String userName, String reason) throws EaseMobException {
        String me = EMChatManager.getInstance().getCurrentUser();
        if (me == null) {
            throw new EaseMobException("not logged in");
        }
        if (userName == null || userName.length() == 0) {
            throw new EaseMobException("invalid user name");
        }
        if (userName.equals(me)) {
            throw new EaseMobException("can't add yourself");
        }
        requests.put(userName, reason);
    }

    /** The requests sent and not yet answered: user name to greeting. */
    public synchronized Map<String, String> getContactRequests() {
        return new LinkedHashMap<String, String>(requests);
    }

    public synchronized List<String> getContactUserNames() throws EaseMobException {
        return new ArrayList<String>(contacts);
    }

    synchronized void clear() {
        contacts.clear();
        requests.clear();
    }
}
