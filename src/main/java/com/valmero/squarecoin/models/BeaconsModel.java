/*
 * Serializable bean grouping one outlet's identity (id, location id, category id, name, logo) with
 * two point strings, an OutletMenu and a list of BeaconReward entries. Every field starts null
 * from the empty constructor and is filled only through setters. No field is checked or derived
 * from another.
 */
package com.valmero.squarecoin.models;

import java.io.Serializable;
import java.util.ArrayList;

public class BeaconsModel implements Serializable {


    String earn_point;
    /**
     * Capitalised unlike its neighbours; getPoints and setPoints reach it, separately from
     * earn_point.
     */
    String Points;
    OutletMenu outlet_menu;
    /**
     * The setter stores the caller's list itself, so later changes to that list show through this
     * model; it stays null until set.
     */
    ArrayList<BeaconReward> beaconRewardArrayList;
    String outlet_category_id;

    String outlet_id;
    String outlet_location_id;
    String outlet_logo;
    String outlet_name;

    public String getEarn_point() {
        return earn_point;
    }

    public void setEarn_point(String earn_point) {
        this.earn_point = earn_point;
    }

    public String getPoints() {
        return Points;
    }

    public void setPoints(String points) {
        Points = points;
    }

    /**
     * These accessor names drop the underscore used by the field outlet_menu, unlike the other
     * accessors here.
     */
    public OutletMenu getOutletMenu() {
        return outlet_menu;
    }

    public void setOutletMenu(OutletMenu outletMenu) {
        this.outlet_menu = outletMenu;
    }

    public ArrayList<BeaconReward> getBeaconRewardArrayList() {
        return beaconRewardArrayList;
    }

    public void setBeaconRewardArrayList(ArrayList<BeaconReward> beaconRewardArrayList) {
        this.beaconRewardArrayList = beaconRewardArrayList;
    }

    public BeaconsModel() {
    }

    public String getOutlet_category_id() {
        return outlet_category_id;
    }

    public void setOutlet_category_id(String outlet_category_id) {
        this.outlet_category_id = outlet_category_id;
    }

    public String getOutlet_id() {
        return outlet_id;
    }

    public void setOutlet_id(String outlet_id) {
        this.outlet_id = outlet_id;
    }

    public String getOutlet_location_id() {
        return outlet_location_id;
    }

    public void setOutlet_location_id(String outlet_location_id) {
        this.outlet_location_id = outlet_location_id;
    }

    public String getOutlet_logo() {
        return outlet_logo;
    }

    public void setOutlet_logo(String outlet_logo) {
        this.outlet_logo = outlet_logo;
    }

    public String getOutlet_name() {
        return outlet_name;
    }

    public void setOutlet_name(String outlet_name) {
        this.outlet_name = outlet_name;
    }
}
