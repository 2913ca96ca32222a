/*
 * Maps an account API reply to an Account. An explicit "status" flag takes priority. Without it, a
 * body that echoes both "password" and "newPassword" counts as success. Anything else is read as
 * an API error body.
 */
package com.b2w.droidwork.parser.b2wapi;

import com.b2w.droidwork.model.b2wapi.customer.Account;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;

public class AccountParser extends BaseApiParser<Account> {

    @Override
    public Account parseInput(InputStream input) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode root = mapper.readTree(input);
        Account account;

        if (root.has("status")) {
            Boolean status = root.get("status").asBoolean();
            account = new Account(status);
        } else {
            // Reached only when "status" is absent; both keys must be present, or the body goes to
            // createErrorResponse, which needs httpStatusCode, errorCode and message.
            if (root.has("password") && root.has("newPassword")){
                account = new Account(true);
            } else {
                account = new Account(createErrorResponse(root));
            }
        }

        return account;
    }

    @Override
    public Account parseInput(Integer httpErrorStatus) {
        return new Account(createErrorResponse(httpErrorStatus));
    }
}
