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

    /** Records a contact request to userName, awaiting the other side; one's own name is refused. */
    public synchronized void addContact(String userName, String reason) throws EaseMobException {
        if (userName == null || userName.length() == 0) {
            throw new EaseMobException("invalid user name");
        }
        if (userName.equals(EMChatManager.getInstance().getCurrentUser())) {
            throw new EaseMobException("can't add yourself");
        }
        requests.put(userName, reason);
    }

    /** userName becomes a contact (the invitation between the two accepted); a request to them is answered. */
    public synchronized void acceptInvitation(String userName) throws EaseMobException {
        if (userName == null || userName.length() == 0) {
            throw new EaseMobException("invalid user name");
        }
        requests.remove(userName);
        if (!contacts.contains(userName)) contacts.add(userName);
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
