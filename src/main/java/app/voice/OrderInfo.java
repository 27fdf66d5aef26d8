/*
 * Plain mutable holder for one order to be announced: the order id and amount decide whether it is
 * spoken and whether it joins a combined announcement, the title and ticket code make up the
 * spoken text, and the channel and achieved time are copied into the playback report.
 */
package app.voice;

public class OrderInfo {
    private String ticketCode;
    private String orderId;
    private String title;
    private String amount;
    private int firstChannel;
    private long achievedTime;

    public String getTicketCode() {
        return ticketCode;
    }

    public String getTitle() {
        return title;
    }

    public int getFirstChannel() {
        return firstChannel;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getAmount() {
        return amount;
    }

    public long getAchievedTime() {
        return achievedTime;
    }

    public void setTicketCode(String ticketCode) {
        this.ticketCode = ticketCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFirstChannel(int firstChannel) {
        this.firstChannel = firstChannel;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAchievedTime(long achievedTime) {
        this.achievedTime = achievedTime;
    }
}
