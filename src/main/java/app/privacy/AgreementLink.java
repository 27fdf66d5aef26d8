/*
 * Immutable pair of a type key and a display title; the two factories supply the "policy" and
 * "user" keys that PrivacyDialog's click handler branches on.
 */
package app.privacy;

public class AgreementLink {
    private String type;
    private String title;

    public AgreementLink(String type, String title) {
        this.type = type;
        this.title = title;
    }

    public static AgreementLink policy(){ return new AgreementLink("policy", "隐私政策");}
    public static AgreementLink user(){ return new AgreementLink("user", "用户协议");}

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
