/*
 * Public-field holder for a profile reply: user details, outlet details, a list of visit entries
 * and an int named suggested, each nested group being a separate inner class.
 */
package com.valmero.squarecoin.networking.dao;

import java.io.Serializable;
import java.util.ArrayList;

public class MyProfilePayload implements Serializable {

    //User details..
    public UserDetails user_details;
    /**
     * These inner classes are not static, so creating one needs an enclosing MyProfilePayload
     * instance.
     */
    public class UserDetails {
        public String name;
        public String email;
        public String mobile;
        public String dob;
        public String gender;
        public String user_id;
        public String active;
        public String image;
        public String coins;
    }

    //Outlet Details..
    public OutletDetails outlet_details;
    public class OutletDetails {
        public String outlet_name;
        public String outlet_logo;
        public String address;
        public String time;
    }

    public ArrayList<OutletVisitors> visits;
    public class OutletVisitors {
        public String outlet_visit;
        public String outlet_category_id;
    }

    public int suggested;

}
