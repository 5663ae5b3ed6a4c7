package com.evlavel.xml;

import java.util.ArrayList;
import java.util.HashMap;

/** Test bean for XMLEncoderTest. */
public class Account {
    private String user, password;
    /**
     * Transient so transientPropertiesOnlyWhenAsked can check that the encoder drops it unless its
     * one-flag constructor gets true.
     */
    private transient String note;
    private int retries;
    private Double limit;
    private boolean active;
    private Address address;
    /**
     * Raw types, because decoderBuildsOnlyTheExpectedClasses adds an Address to the tags list next
     * to its strings.
     */
    private ArrayList tags;
    private HashMap scores;

    public String getUser() { return user; }
    public void setUser(String v) { user = v; }
    public String getPassword() { return password; }
    public void setPassword(String v) { password = v; }
    public String getNote() { return note; }
    public void setNote(String v) { note = v; }
    public int getRetries() { return retries; }
    public void setRetries(int v) { retries = v; }
    public Double getLimit() { return limit; }
    public void setLimit(Double v) { limit = v; }
    public boolean isActive() { return active; }
    public void setActive(boolean v) { active = v; }
    public Address getAddress() { return address; }
    public void setAddress(Address v) { address = v; }
    public ArrayList getTags() { return tags; }
    public void setTags(ArrayList v) { tags = v; }
    public HashMap getScores() { return scores; }
    public void setScores(HashMap v) { scores = v; }
}
