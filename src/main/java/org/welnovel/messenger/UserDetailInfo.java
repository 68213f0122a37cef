/*
 * Gson-mapped holder for one user's profile details, which Java serialization can also write
 * whole. Gson fills every field by reflection, so fields it sees are set even without a setter.
 * After construction only gender can be changed, through setGender.
 */
package org.welnovel.messenger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The profile details a user's full info carries as JSON: birth date, how the contact was found,
 * gender (0 and 1, 2 when not given), country, bio, phone, the remark the viewer gave, emoji
 * status and star level.
 */
public class UserDetailInfo implements Serializable {

    /**
     * Gson reads the JSON key birth_date into this field. The other annotated fields map their
     * snake_case keys the same way, while gender, about, remark and level match keys by their own
     * names.
     */
    @SerializedName("birth_date")
    private long birthDate;
    @SerializedName("contact_source")
    private int contactSource;
    private int gender;
    @SerializedName("country_short2")
    private String countryShort2;
    private String about;
    @SerializedName("phone_number")
    private String phoneNumber;
    private String remark;
    @SerializedName("emoji_status")
    private String emojiStatus;
    private int level;
    @SerializedName("level_icon")
    private int levelIcon;
    @SerializedName("star_count")
    private long starCount;

    /**
     * Only these four fields are set here. About, phoneNumber, remark, emojiStatus, level,
     * levelIcon and starCount stay null or 0 unless Gson fills them.
     */
    public UserDetailInfo(long birthDate, int contactSource, int gender, String countryShort2) {
        this.birthDate = birthDate;
        this.contactSource = contactSource;
        this.gender = gender;
        this.countryShort2 = countryShort2;
    }

    public long getBirthDate() {
        return birthDate;
    }

    public int getContactSource() {
        return contactSource;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getCountryShort2() {
        return countryShort2;
    }

    public String getAbout() {
        return about;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRemark() {
        return remark;
    }

    public String getEmojiStatus() {
        return emojiStatus;
    }

    public int getLevel() {
        return level;
    }

    public int getLevelIcon() {
        return levelIcon;
    }

    public long getStarCount() {
        return starCount;
    }
}
