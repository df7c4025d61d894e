package com.selnenix.shiftapp.config;

import java.util.ArrayList;
import java.util.List;

/**
 * One server environment of assets/environments.json.
 */
public class Environment {

    private String name;
    private String apiUrl;
    private boolean extendedTracking;
    private List<Integer> notRestrictedCustomers;

    public Environment() {
    }

    /**
     * A copy of the environment with another API URL.
     */
    Environment withApiUrl(String url) {
        Environment environment = new Environment();
        environment.name = name;
        environment.apiUrl = url;
        environment.extendedTracking = extendedTracking;
        environment.notRestrictedCustomers = notRestrictedCustomers;
        return environment;
    }

    public String getName() {
        return name;
    }

    /**
     * The API base URL, always ending with "/" (Retrofit needs it).
     */
    public String getApiUrl() {
        if (apiUrl == null || apiUrl.endsWith("/")) {
            return apiUrl;
        }
        return apiUrl + "/";
    }

    /**
     * Whether the high-volume analytics events (e.g. every saved coordinate) are sent.
     */
    public boolean isExtendedTracking() {
        return extendedTracking;
    }

    /**
     * Customers whose users may search rides without the address filter; never null.
     */
    public List<Integer> getNotRestrictedCustomers() {
        return notRestrictedCustomers != null ? notRestrictedCustomers : new ArrayList<>();
    }
}
