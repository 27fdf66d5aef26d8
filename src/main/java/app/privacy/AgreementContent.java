/*
 * Builds the data for the consent popup. forType maps a type key to a filled instance. buildPolicy
 * writes an HTML body whose 《…》 titles match the titles of the two AgreementLink entries it
 * attaches, which PrivacyDialog later turns into clickable spans. Only content and links have
 * getters.
 */
package app.privacy;

import java.util.ArrayList;
import java.util.List;

public class AgreementContent {
    private boolean enabled;
    private String content;
    private String title;
    private List<AgreementLink> links;


    /**
     * Returns a new instance on each call for "policy" and null for any other key; a null type
     * makes the string switch throw NullPointerException.
     */
    public static AgreementContent forType(String type){
        switch (type){
            case "policy": return buildPolicy();
            default: return null;
        }
    }

    private static AgreementContent buildPolicy(){
        AgreementContent agreementContent = new AgreementContent();
        agreementContent.setEnabled(true);
        agreementContent.setTitle("协议弹窗");
        agreementContent.setContent("<!DOCTYPE html>\n" +
                "<html>" +
                "<p>亲爱的用户，感谢您信任并使用示例商城!</p><p></p>" +
                "为了更好地保护您的权益，同时遵守相关监管要求，我们制定并更新了《用户协议》和《隐私政策》，特向您说明如下：<br>" +
                "1.为向您提供基本服务，我们会遵循合法、正当、必要的原则收集和使用您的个人信息；<br>" +
                "2.基于您的授权我们可能会收集和使用您的个人信息（如位置、设备等信息），您有权拒绝或取消授权；<br>" +
                "3.未经您的授权同意，我们不会将您的信息共享给第三方或用于您未授权的其他用途；<br>" +
                "4.您可以对上述信息进行访问、更正、删除，我们也为您提供注销账户的途径。请您仔细阅读《用户协议》和《隐私政策》，继续使用本应用即表明您同意接受此用户协议与隐私政策，我们依法尽全力保护您的个人信息。" +
                "</p>" +
                "</html>");
        List<AgreementLink> links = new ArrayList<>();
        links.add(AgreementLink.user());
        links.add(AgreementLink.policy());
        agreementContent.setLinks(links);
        return agreementContent;
    }

    public String getContent() {
        return content;
    }

    public List<AgreementLink> getLinks() {
        return links;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLinks(List<AgreementLink> links) {
        this.links = links;
    }
}
