/*
 * Serializable bean for one reward: description, outlet offer id and point, each a String that the
 * no-argument constructor leaves null and plain accessors set and read.
 */
package com.valmero.squarecoin.models;

import java.io.Serializable;

public class BeaconReward implements Serializable {
    String description;
    String outlet_offer_id;
    /**
     * Kept as text; nothing here parses or checks it.
     */
    String point;

    public BeaconReward() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOutlet_offer_id() {
        return outlet_offer_id;
    }

    public void setOutlet_offer_id(String outlet_offer_id) {
        this.outlet_offer_id = outlet_offer_id;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }
}
