/*
 * Serializable holder for a list of menu strings plus a total count kept as a String; the count is
 * not computed from the list.
 */
package com.valmero.squarecoin.models;

import java.io.Serializable;
import java.util.ArrayList;

public class OutletMenu implements Serializable {
    ArrayList<String> menus;
    String total_menus;

    public OutletMenu() {
    }

    /**
     * Reads and writes the field menus.
     */
    public ArrayList<String> getMenuLogos() {
        return menus;
    }

    public void setMenuLogos(ArrayList<String> menuLogos) {
        this.menus = menuLogos;
    }

    public String getTotal_menus() {
        return total_menus;
    }

    public void setTotal_menus(String total_menus) {
        this.total_menus = total_menus;
    }
}
