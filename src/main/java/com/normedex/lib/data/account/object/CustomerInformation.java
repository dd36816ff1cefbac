/*
 * Customer profile whose postal code and alternate phone are nested result objects that stay null
 * until set; the birth year defaults to 0.
 */
package com.normedex.lib.data.account.object;

public class CustomerInformation {
    public String EmailAddress = "";
    public Integer BirthYear = 0;
    public String Sex = "";
    public String RealName = "";
    public PostalCode PostalCode = null;
    public String MailingAddress = "";
    public AltPhone AltPhone = null;
    public String Password = "";
}
