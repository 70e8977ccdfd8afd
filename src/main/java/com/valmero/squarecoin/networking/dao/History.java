package com.valmero.squarecoin.networking.dao;

import java.io.Serializable;

public class History implements Serializable {
    public String outlet_category;
    public String checkin_time;
    public String outlet_name;
    public String outlet_address;
}
