/*
 * Plain holder for a user's profile and for their director's and sponsor's contact details, with
 * no parsing code of its own. Upline reads the sponsor and director fields when it sets up and
 * again each time a button is tapped.
 */
package com.TelreDor;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

class UserObject implements Serializable
{

    public UUID UserGuid;
    public String CalculatedLevel;
    public Integer NextLevelProgress;
    public String Username;
    public String FirstName;
    public String LastName;
    public String EmailAddress;

    public String CellNumber;
    public String ProfileImageUrl;
    public String Country;
    public String State;
    public String City;
    public Date BirthDate;

    /**
     * For both the director and sponsor groups, a null or blank email, phone number or image URL
     * makes Upline disable that button or skip that picture.
     */
    public String DirectorID;
    public String DirectorFirstName;
    public String DirectorLastName;
    public String DirectorEmailAddress;
    public String DirectorPhoneNumber;
    public String DirectorProfileImageUrl;

    public String SponsorID;
    public String SponsorFirstName;
    public String SponsorLastName;
    public String SponsorEmailAddress;
    public String SponsorPhoneNumber;
    public String SponsorProfileImageUrl;

    public String RepLevel;
    public Date RepSignupDate;
    public Date LastRepActivityDate;
    public String LastRepActivityMessage;
    public Integer PersonalActiveRepCount;
    public Integer PersonalActiveITACount;


}
