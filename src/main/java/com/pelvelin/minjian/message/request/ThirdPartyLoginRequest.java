/*
 * Third-party login body carrying Token, OpenId and RefreshToken plus client Version and OS.
 */
package com.pelvelin.minjian.message.request;

public class ThirdPartyLoginRequest {

  public String  Token ;
  public String  OpenId ;
  public String  RefreshToken ;
    public String Version;
    public String OS;
}
