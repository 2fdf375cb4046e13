/*
 * A mutable bean for the user profile. It holds the account and person data, the convention part
 * (flags, tags and user groups), a list of ProfileMeta values and a separate
 * ConventionUserProfile. Two lists start empty, meta and userGroups, but only getMeta replaces a
 * stored null; getUserGroups returns whatever the setter stored. getFirstname and getLastname read
 * the same fields as getFirstName and getLastName.
 */
package net.caldetra.mea.model.refac.profile;

import java.util.ArrayList;
import java.util.List;

/** The logged-in user's profile as the backend sends and takes it. */
public class Profile {

    private String id;
    private String personId;
    private String providerId;
    private String username;
    private String email;
    private String mobile;
    private String firstName;
    private String lastName;
    /**
     * A primitive, so it reads false until it is set and can never be null.
     */
    private boolean needGlobalSetup;
    /**
     * Primitive ints: both read 0 until they are set.
     */
    private int memberPoints;
    private int memberRank;
    private String personTitle;
    private String personEmail;
    /** Sent: Base64 of a new picture, or "" to delete it. Received: the picture's address. */
    private String photo;
    private String fotoPath;
    private String personTicket;
    /**
     * Both passwords are kept exactly as given; nothing in this class compares them.
     */
    private String password;
    private String passwordConfirm;
    /**
     * Starts empty. setMeta may store null, which the next getMeta call replaces.
     */
    private List<ProfileMeta> meta = new ArrayList<>();
    /** Convention part: "yes" or "no" each. */
    private String emailFlag;
    /**
     * These share their names with fields of ConventionUserProfile, but nothing here keeps them in
     * step with userProfile.
     */
    private String chat;
    private String visible;
    /** Convention part: matchmaking tags offered and searched; null (not sent) until set. */
    private List<String> hasTags;
    /**
     * Like hasTags, null until set.
     */
    private List<String> searchTags;
    /** the user groups the person belongs to (agenda blocks may be limited to some) */
    private List<Long> userGroups = new ArrayList<>();
    /** The privacy choices stored for the convention of the last convention save. */
    private ConventionUserProfile userProfile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public boolean getNeedGlobalSetup() {
        return needGlobalSetup;
    }

    public void setNeedGlobalSetup(boolean needGlobalSetup) {
        this.needGlobalSetup = needGlobalSetup;
    }

    public int getMemberPoints() {
        return memberPoints;
    }

    public void setMemberPoints(int memberPoints) {
        this.memberPoints = memberPoints;
    }

    public int getMemberRank() {
        return memberRank;
    }

    public void setMemberRank(int memberRank) {
        this.memberRank = memberRank;
    }

    /** Also read as firstname. */
    public String getFirstname() {
        // This getter reads the same field as getFirstName. There is no setFirstname, so the alias
        // only reads.
        return firstName;
    }

    /** Also read as lastname. */
    public String getLastname() {
        // This getter reads the same field as getLastName and has no setter of its own.
        return lastName;
    }

    public String getPersonTitle() {
        return personTitle;
    }

    public void setPersonTitle(String personTitle) {
        this.personTitle = personTitle;
    }

    public String getPersonEmail() {
        return personEmail;
    }

    public void setPersonEmail(String personEmail) {
        this.personEmail = personEmail;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getFotoPath() {
        return fotoPath;
    }

    public void setFotoPath(String fotoPath) {
        this.fotoPath = fotoPath;
    }

    public String getPersonTicket() {
        return personTicket;
    }

    public void setPersonTicket(String personTicket) {
        this.personTicket = personTicket;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPasswordConfirm() {
        return passwordConfirm;
    }

    public void setPasswordConfirm(String passwordConfirm) {
        this.passwordConfirm = passwordConfirm;
    }

    public List<ProfileMeta> getMeta() {
        // Replaces a null with a new empty list and stores it, so items the caller adds stay in
        // the profile.
        if (meta == null) meta = new ArrayList<>();
        return meta;
    }

    /**
     * Accepts null, which the next getMeta call replaces with an empty list.
     */
    public void setMeta(List<ProfileMeta> meta) {
        this.meta = meta;
    }

    public String getEmailFlag() {
        return emailFlag;
    }

    public void setEmailFlag(String emailFlag) {
        this.emailFlag = emailFlag;
    }

    public String getChat() {
        return chat;
    }

    public void setChat(String chat) {
        this.chat = chat;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public List<String> getHasTags() {
        return hasTags;
    }

    public void setHasTags(List<String> hasTags) {
        this.hasTags = hasTags;
    }

    public List<String> getSearchTags() {
        return searchTags;
    }

    public void setSearchTags(List<String> searchTags) {
        this.searchTags = searchTags;
    }

    public ConventionUserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * Changing chat, visible or emailFlag on this profile leaves this object unchanged, and
     * setting it leaves those fields unchanged.
     */
    public void setUserProfile(ConventionUserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public List<Long> getUserGroups() {
        // Unlike getMeta, this has no null guard, so it returns null if null was stored.
        return userGroups;
    }

    public void setUserGroups(List<Long> userGroups) {
        this.userGroups = userGroups;
    }
}
