/*
 * Read-only holder of a user's account data: customer type and list, member details, children,
 * parent info, disability code type, shuttle company id, two Boolean flags, tags and a passenger
 * reporting policy. Only parentInfo starts non-null, so other object getters can return null when
 * a field was not filled.
 */
package com.selnenix.shiftapp.model.response.user_info;

import java.util.List;

public class UserInfo {
    private int customerType;
    private List<Customer> customers;
    private String customerName;
    private String customerGuid;
    private MemberInfo member;
    private List<Children> children;
    /**
     * Created eagerly, so getParentInfo returns this default object rather than null unless the
     * field is replaced.
     */
    private ParentInfo parentInfo = new ParentInfo();
    private int iDisabilityCodeType;
    private int selfShuttleCompanyId;
    private Boolean enableReservation;
    private Boolean accompanyHoursByMobile;
    private List<UserTag> tags;

    /**
     * User's passenger reporting policy.
     */
    private PassengerReportingPolicy passengerReporting;

    public MemberInfo getMemberInfo() {
        return member;
    }

    public ParentInfo getParentInfo() {
        return parentInfo;
    }

    public List<Customer> getCustomers() {
        return customers;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerGuid() {
        return customerGuid;
    }

    public int getCustomerType() {
        return customerType;
    }

    public int getSelfShuttleCompanyId() {
        return selfShuttleCompanyId;
    }

    /**
     * Returns the wrapped Boolean as is, so it can be null and must not be unboxed without a
     * check.
     */
    public Boolean isEnableReservation() {
        return enableReservation;
    }

    /**
     * A null accompanyHoursByMobile reads as false, so this method never returns null.
     */
    public Boolean isAccompanyCanTrackTime() {
        return accompanyHoursByMobile == null ? false : accompanyHoursByMobile;
    }

    public int getDisabilityCodeType() {
        return iDisabilityCodeType;
    }

    public List<Children> getChildren() {
        return children;
    }

    public List<UserTag> getTags() {
        return tags;
    }

    public PassengerReportingPolicy getPassengerReporting() {
        return passengerReporting;
    }
}
