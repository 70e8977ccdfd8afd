/*
 * Public holder pairing a deal string with a list of Outlet records.
 */
package com.valmero.squarecoin.networking.model;

import com.valmero.squarecoin.networking.dao.Outlet;

import java.io.Serializable;
import java.util.ArrayList;

public class DealsModel implements Serializable {
    public String deal;
    public ArrayList<Outlet> outlets;
}
