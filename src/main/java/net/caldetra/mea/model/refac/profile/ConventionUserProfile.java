/*
 * Holds one convention's privacy choices for the user: the convention id and the e-mail, chat and
 * visibility flags. These are read and written only through getters and setters.
 */
package net.caldetra.mea.model.refac.profile;

/** The user's privacy choices in one convention, "yes" or "no" each. */
public class ConventionUserProfile {

    /**
     * A boxed Long, so null means that no convention has been set.
     */
    private Long conventionId;
    private String emailFlag;
    private String chat;
    private String visible;

    public Long getConventionId() {
        return conventionId;
    }

    public void setConventionId(Long conventionId) {
        this.conventionId = conventionId;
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
}
