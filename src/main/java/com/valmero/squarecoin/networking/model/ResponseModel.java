/*
 * Public holder for a reply's numeric code, JSON payload, message and status flag.
 */
package com.valmero.squarecoin.networking.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ResponseModel implements Serializable {
    public int Code;
    public JSONObject Payload;
    public String Message;
    public boolean Status;
}
