/*
 * Pairs the current and the new password so that toString can produce them as one compact JSON
 * object.
 */
package com.b2w.droidwork.model.b2wapi.account;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;

public class UpdatePassword implements Serializable {
    private String password;
    private String newPassword;

    /**
     * The first argument is the current password and is stored as password.
     */
    public UpdatePassword(String actual, String newPassword) {
        this.password = actual;
        this.newPassword = newPassword;
    }

    @Override
    public String toString() {
        String response = null;
        try {
            // Jackson writes the getter properties password and newPassword. On failure the trace
            // is printed and null is returned.
            response = new ObjectMapper().writeValueAsString(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public String getPassword() {
        return password;
    }

    public String getNewPassword() {
        return newPassword;
    }

}
