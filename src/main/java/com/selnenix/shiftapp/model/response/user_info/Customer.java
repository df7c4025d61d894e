package com.selnenix.shiftapp.model.response.user_info;

import java.util.ArrayList;
import java.util.List;

/**
 * A customer the user belongs to, with the user's roles there. Two Customers are equal when their
 * ids are.
 */
public class Customer {

    private int customerId;
    private String customerName;
    private List<Role> roles;

    public int getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    /**
     * Never null.
     */
    public List<Role> getRoles() {
        if (roles == null)
            roles = new ArrayList<>();
        return roles;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Customer)) return false;
        return customerId == ((Customer) o).customerId;
    }

    @Override
    public int hashCode() {
        return customerId;
    }
}
