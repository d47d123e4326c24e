package com.melnovio.browser.common;

import java.io.Serializable;

/**
 * Provides a storage interface for web password forms.
 */
public abstract class PasswordStorage {

    /** A class that defines a password entry. */
    public static final class Entry implements Serializable {
        private static final long serialVersionUID = -709738113752859208L;
        public String username;
        public String password;

        /**
         * @return True if the username or the password is missing.
         */
        public boolean isEmpty() {
            return (username == null) || (password == null);
        }
    }

    static PasswordStorage instance;

    public static void init(PasswordStorage storage) {
        if (instance == null) {
            setInstance(storage);
        }
    }

    public static PasswordStorage getInstance() {
        assert instance != null;
        return instance;
    }

    private static void setInstance(PasswordStorage storage) {
        assert instance == null;
        instance = storage;
    }

    /**
     * Saves an empty entry for the given host.
     * @param host The host to save the empty entry for.
     */
    public void saveEmptyEntry(String host) {
        saveEntry(host, new Entry());
    }

    /**
     * Look up the password entry corresponding to the provided URL.
     * @param url to query the password database
     * @return The Entry holding the username, password pair.
     */
    public static Entry getHttpAuthUsernamePassword(String url) {
        return getInstance().getEntry(extractHost(url));
    }

    /**
     * Saves the password entry corresponding to the provided URL.
     * @param url The URL the credentials go with.
     * @param username The name provided to the server to authenticate the user.
     * @param password The password used to authenticate the user.
     */
    public static void setHttpAuthUsernamePassword(String url, String username, String password) {
        Entry entry = new Entry();
        entry.username = username;
        entry.password = password;
        getInstance().saveEntry(extractHost(url), entry);
    }

    /**
     * Gets the password entry for a host, or null if none was found.
     *
     * @param host The host name to fetch the entry for.
     * @return The last stored {@link Entry} for the host, or null.
     */
    public abstract Entry getEntry(String host);

    /**
     * Saves the password entry for a host.
     * The entry will be overwritten if it already exists.
     *
     * @param host The host name of the http credentials.
     * @param entry The new password entry to associate with the host.
     */
    public abstract void saveEntry(String host, Entry entry);

    /**
     * Finds the host in the url, and returns that host minus the protocol, user info and port number.
     */
    private static String extractHost(String url) {
        int start = 0;
        String host = stripScheme(url);
        // Skip the user info before '@', if present
        int separator = host.indexOf("@", 0);
        if (separator >= 0) {
            if (separator >= host.length() - 1) {
                return "";
            }
            start = separator + 1;
        }
        // Cut off the port after the last ':', if it follows the start of the host
        int end = host.lastIndexOf(':');
        if (end >= 0 && start <= end) {
            if (start == end) {
                return "";
            }
        } else {
            end = host.length();
        }
        return host.substring(start, end);
    }

    private static String trimUrl(String str, boolean keepScheme) {
        String trimmed = null;
        if (str == null) return trimmed;
        // Find the protocol
        int protocolLoc = str.indexOf("://", 0);
        int start = protocolLoc > -1 ? protocolLoc + 3 : 0;

        // Find where to end the trimming
        int pos = str.indexOf("/", start);

        int otherPos = str.indexOf("?", start);
        if (pos != -1 || otherPos != -1) {
            if (pos == -1) {
                pos = otherPos;
            } else if (otherPos != -1) {
                pos = pos < otherPos ? pos : otherPos;
            }
        } else {
            // no path or query follows
            pos = str.length();
        }
        trimmed = str.substring(keepScheme ? 0 : start, pos);

        // Trim the text after the #, if any
        int jumpLoc = trimmed.indexOf("#", 0);
        if (jumpLoc > -1) {
            trimmed = trimmed.substring(0, jumpLoc);
        }
        return trimmed;
    }

    static String stripScheme(String url) {
        return trimUrl(url, false);
    }
}
