/*
 * Carries either a list of addresses or an error; the list constructor leaves the error null, so
 * hasErrors() in BaseApiResponse reports false.
 */
package com.b2w.droidwork.model.b2wapi.response;

import com.b2w.droidwork.model.b2wapi.address.Address;

import java.util.List;

public class AddressListResponse extends BaseApiResponse {

    private List<Address> addressList;

    public AddressListResponse(ErrorResponse errorResponse) {
        super(errorResponse);
    }

    public AddressListResponse(List<Address> addressList) {
        super("");
        this.addressList = addressList;
    }

    public List<Address> getAddressList() {
        return addressList;
    }
}
