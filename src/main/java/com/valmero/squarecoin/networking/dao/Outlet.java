/*
 * Serializable public-field record of an outlet's name, logo, address lines, deal title, ids,
 * description, user points and reward list.
 */
package com.valmero.squarecoin.networking.dao;

import java.io.Serializable;
import java.util.ArrayList;

public class Outlet implements Serializable {

    public String outlet_logo;
    public String outlet_name;
    public String address_one;
    public String address_two;
    public String deal_title;
    public String outlet_category_id;
    public String outlet_id;
    public String about_outlet;
    public String user_points;

    public ArrayList<Rewards> rewards;

    /**
     * Non-static, so each Rewards holds a reference to its enclosing Outlet.
     */
    public class Rewards implements Serializable {
        public String point;
        public String description;
    }
}
