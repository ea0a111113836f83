package com.solretra.gogovisionsdk.network;

import com.solretra.gogovisionsdk.network.internal.AspRequestImpl;
import com.solretra.gogovisionsdk.network.internal.HttpClient;

/**
 * GGVASPRequestFactory: Class
 * Creates request objects for the ASP servers.
 */
public class GGVASPRequestFactory {

    /**
     * Each call builds a new request object with its own listener fields, so listeners set on one
     * are never seen by another.
     */
    public static GGVASPRequest createRequest(){
        return new AspRequestImpl( new HttpClient() );
    }

}
