/*
 * Stands in for the Shift API server (which can't be had here); not part of the app.
 */
package com.selnenix.shiftapi.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Builds the JSON the app's model classes read, with their exact field names (e.g. UserInfo,
 * MemberInfo, Customer, Role, Contact of model.response.user_info).
 */
final class Views {

    private Views() {
    }

    // ---- user info (model.response.user_info)

    static JsonObject userInfo(StandInStore store, Session s) {
        Seed.User memberUser = s.member;
        Seed.Person me = store.person(memberUser.memberId);
        Seed.Customer active = store.customer(s.customerId);
        JsonObject info = new JsonObject();
        info.addProperty("customerType", active == null ? 0 : active.customerType);
        info.add("customers", customers(store, memberUser.customers));
        info.addProperty("customerName", active == null ? null : active.customerName);
        info.addProperty("customerGuid", active == null ? null : active.customerGuid);

        JsonObject member = new JsonObject();
        member.addProperty("memberId", memberUser.memberId);
        member.addProperty("personId", me == null ? 0 : me.personId);
        member.addProperty("role", s.roleId);
        member.addProperty("firstName", me == null ? memberUser.userName : me.firstName);
        member.addProperty("lastName", me == null ? "" : me.lastName);
        member.addProperty("customerId", s.customerId);
        member.addProperty("customerGuid", active == null ? null : active.customerGuid);
        member.add("contacts", userContacts(me == null ? null : me.contacts));
        info.add("member", member);

        JsonArray children = new JsonArray();
        for (Long childId : s.user.children) {
            Seed.Person child = store.person(childId);
            if (child == null) continue;
            JsonObject c = new JsonObject();
            c.addProperty("childId", childId);
            c.addProperty("firstName", child.firstName);
            c.addProperty("lastName", child.lastName);
            children.add(c);
        }
        info.add("children", children);

        if (s.isChild()) {
            Seed.Person parent = store.person(s.user.memberId);
            JsonObject p = new JsonObject();
            p.addProperty("parentPersonId", parent == null ? 0 : parent.personId);
            p.addProperty("firstName", parent == null ? s.user.userName : parent.firstName);
            p.addProperty("lastName", parent == null ? "" : parent.lastName);
            p.add("parentContacts", userContacts(parent == null ? null : parent.contacts));
            p.add("parentCustomers", customers(store, s.user.customers));
            info.add("parentInfo", p);
        }
        info.addProperty("iDisabilityCodeType", memberUser.disabilityCodeType);
        info.addProperty("selfShuttleCompanyId", memberUser.selfShuttleCompanyId);
        if (memberUser.enableReservation != null) info.addProperty("enableReservation", memberUser.enableReservation);
        if (memberUser.accompanyHoursByMobile != null) info.addProperty("accompanyHoursByMobile", memberUser.accompanyHoursByMobile);
        JsonArray tags = new JsonArray();
        for (int i = 0; i < memberUser.tags.size(); i++) {
            JsonObject t = new JsonObject();
            t.addProperty("id", i + 1);
            t.addProperty("name", memberUser.tags.get(i));
            tags.add(t);
        }
        info.add("tags", tags);
        JsonObject reporting = new JsonObject();
        reporting.addProperty("canReportNotComing", true);
        reporting.addProperty("minutesBeforeRide", 30);
        info.add("passengerReporting", reporting);
        return info;
    }

    private static JsonArray customers(StandInStore store, List<Seed.CustomerRoles> list) {
        JsonArray customers = new JsonArray();
        for (Seed.CustomerRoles cr : list) {
            Seed.Customer c = store.customer(cr.customerId);
            JsonObject customer = new JsonObject();
            customer.addProperty("customerId", cr.customerId);
            customer.addProperty("customerName", c == null ? null : c.customerName);
            JsonArray roles = new JsonArray();
            for (Integer roleId : cr.roles) {
                JsonObject role = new JsonObject();
                role.addProperty("roleId", roleId);
                role.addProperty("roleName", store.roleName(roleId));
                roles.add(role);
            }
            customer.add("roles", roles);
            customers.add(customer);
        }
        return customers;
    }

    /** user_info.Contact: {value, type}. */
    static JsonArray userContacts(List<Seed.Contact> contacts) {
        JsonArray a = new JsonArray();
        if (contacts == null) return a;
        for (Seed.Contact c : contacts) {
            JsonObject o = new JsonObject();
            o.addProperty("value", c.value);
            o.addProperty("type", c.type);
            a.add(o);
        }
        return a;
    }

    /** ride_details.Contacts: {address (the number or mail), type}. */
    static JsonArray rideContacts(List<Seed.Contact> contacts) {
        JsonArray a = new JsonArray();
        if (contacts == null) return a;
        for (Seed.Contact c : contacts) {
            JsonObject o = new JsonObject();
            o.addProperty("address", c.value);
            o.addProperty("type", c.type);
            a.add(o);
        }
        return a;
    }

    /** ride_details.Parents: {firstName, lastName, relativeType, contacts}. */
    static JsonArray parents(List<Seed.ParentSeed> parents) {
        JsonArray a = new JsonArray();
        if (parents == null) return a;
        for (Seed.ParentSeed p : parents) {
            JsonObject o = new JsonObject();
            o.addProperty("firstName", p.firstName);
            o.addProperty("lastName", p.lastName);
            o.addProperty("relativeType", String.valueOf(p.relativeType));
            o.add("contacts", rideContacts(p.contacts));
            a.add(o);
        }
        return a;
    }

    /** ride_details.ShortPerson: {id, name}. */
    static JsonObject shortPerson(long id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    /** CompositeServerError-shaped list: [{code, description}]. */
    static JsonArray errors(String code, String description) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("description", description);
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }
}
