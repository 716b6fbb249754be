/*
 * Carries six user fields (password, email, logo, phone, a verify-token flag and a verify-token
 * time) as a mutable value object built on DViewDto. Callers fill it through the all-arguments
 * constructor or the no-argument constructor plus setters. equals, hashCode and toString all work
 * from the same six fields, so two instances holding equal values compare equal and hash alike.
 */
package com.drarano.dview8.webapi.dto.input.user;

import com.drarano.dview8.common.core.base.DViewDto;

public class UserEditInfo extends DViewDto  {
  /**
   * A fixed value keeps the serialized form readable across rebuilds of this class.
   */
  private static final long serialVersionUID = 1L;

  private String password;

  private String email;

  public String getPassword() {
    return password;
  }

  public String getEmail() {
    return email;
  }

  public String getLogo() {
    return logo;
  }

  public String getPhone() {
    return phone;
  }

  /**
   * The flag is a boxed Boolean, so null is possible and stands apart from false in equals and
   * hashCode.
   */
  public Boolean getIsVerifyToken() {
    return isVerifyToken;
  }

  public Long getVerifyTokenTime() {
    return verifyTokenTime;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setLogo(String logo) {
    this.logo = logo;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setIsVerifyToken(Boolean isVerifyToken) {
    this.isVerifyToken = isVerifyToken;
  }

  public void setVerifyTokenTime(Long verifyTokenTime) {
    this.verifyTokenTime = verifyTokenTime;
  }

  /**
   * Includes every field's current value, with null fields printed as the text null.
   */
  public String toString() {
    return "UserEditInfo(password=" + getPassword() + ", email=" + getEmail() + ", logo=" + getLogo() + ", phone=" + getPhone() + ", isVerifyToken=" + getIsVerifyToken() + ", verifyTokenTime=" + getVerifyTokenTime() + ")";
  }

  private String logo;

  private String phone;

  private Boolean isVerifyToken;

  private Long verifyTokenTime;

  /**
   * Parameters map one-to-one onto fields in this order; nothing is validated or copied.
   */
  public UserEditInfo(String password, String email, String logo, String phone, Boolean isVerifyToken, Long verifyTokenTime) {
    this.password = password;
    this.email = email;
    this.logo = logo;
    this.phone = phone;
    this.isVerifyToken = isVerifyToken;
    this.verifyTokenTime = verifyTokenTime;
  }

  /**
   * Leaves all six fields null until the setters run.
   */
  public UserEditInfo() {
  }

  public boolean equals(Object o) {
    if (o == this)
      return true; 
    if (!(o instanceof UserEditInfo))
      return false; 
    UserEditInfo other = (UserEditInfo)o;
    // Asking the other object's canEqual keeps equality symmetric when a subclass overrides
    // canEqual to refuse plain instances.
    if (!other.canEqual(this))
      return false; 
    // Each field is compared null-safely: two nulls match, and null against a value does not; only
    // the six fields declared here take part.
    Object this$isVerifyToken = getIsVerifyToken(), other$isVerifyToken = other.getIsVerifyToken();
    if ((this$isVerifyToken == null) ? (other$isVerifyToken != null) : !this$isVerifyToken.equals(other$isVerifyToken))
      return false; 
    Object this$verifyTokenTime = getVerifyTokenTime(), other$verifyTokenTime = other.getVerifyTokenTime();
    if ((this$verifyTokenTime == null) ? (other$verifyTokenTime != null) : !this$verifyTokenTime.equals(other$verifyTokenTime))
      return false; 
    Object this$password = getPassword(), other$password = other.getPassword();
    if ((this$password == null) ? (other$password != null) : !this$password.equals(other$password))
      return false; 
    Object this$email = getEmail(), other$email = other.getEmail();
    if ((this$email == null) ? (other$email != null) : !this$email.equals(other$email))
      return false; 
    Object this$logo = getLogo(), other$logo = other.getLogo();
    if ((this$logo == null) ? (other$logo != null) : !this$logo.equals(other$logo))
      return false; 
    Object this$phone = getPhone(), other$phone = other.getPhone();
    return !((this$phone == null) ? (other$phone != null) : !this$phone.equals(other$phone));
  }

  protected boolean canEqual(Object other) {
    return other instanceof UserEditInfo;
  }

  public int hashCode() {
    int PRIME = 59;
    int result = 1;
    Object $isVerifyToken = getIsVerifyToken();
    // A null field adds 43 instead of calling hashCode, and the products wrap on int overflow;
    // with all six fields null the result comes out as 437864549.
    result = result * 59 + (($isVerifyToken == null) ? 43 : $isVerifyToken.hashCode());
    Object $verifyTokenTime = getVerifyTokenTime();
    result = result * 59 + (($verifyTokenTime == null) ? 43 : $verifyTokenTime.hashCode());
    Object $password = getPassword();
    result = result * 59 + (($password == null) ? 43 : $password.hashCode());
    Object $email = getEmail();
    result = result * 59 + (($email == null) ? 43 : $email.hashCode());
    Object $logo = getLogo();
    result = result * 59 + (($logo == null) ? 43 : $logo.hashCode());
    Object $phone = getPhone();
    return result * 59 + (($phone == null) ? 43 : $phone.hashCode());
  }
}
