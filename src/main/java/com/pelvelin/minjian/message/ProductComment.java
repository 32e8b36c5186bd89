/*
 * A user's comment on a product, with the commenter's id and nickname.
 */
package com.pelvelin.minjian.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductComment {

    public int UserId;
    public String UserNickname;
    public String UserComment;
}
