/*
 * Holds only a card's last4 string, the single value the card list shows and matches against
 * Global.last4.
 */
package ca.drasavik.admin.kuaichedriver.Bean;

public class Card {
    private String last4;

    public String getLast4() {
        return last4;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }
}
