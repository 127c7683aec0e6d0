/*
 * Profile record that can be passed between Android components as a Parcel and that exposes its
 * uid as the model id for IModelWithId. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them: six strings, four ints, four flag bytes, the reaction array,
 * the referral count, the achievements map and a final flag byte. The getters for uid, username,
 * email and both names never return null, substituting an empty string, while description and the
 * collections are returned as stored.
 */
package com.bravebex.networking.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bravebex.networking.data.DomainConstants;
import com.bravebex.networking.pulse.services.data.IModelWithId;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Only the fields handled in writeToParcel survive parceling, including referralsCount,
 * achievements and interestSelected.
 */
public class ProfileItem implements Parcelable, IModelWithId {
    /**
     * Null until set; getUid hides the null from callers.
     */
    private String uid = null;
    private String username = null;
    private String email = null;
    private String firstName = null;
    private String lastName = null;
    private String description = null;
    private int connectionCount = 0;
    private int followersCount = 0;
    private int followingCount = 0;
    private int buddiesCount = 0;
    private boolean ownProfile = false;
    private boolean isFollower = false;
    private boolean isFollowing = false;
    private boolean isTopFriend = false;
    private int referralsCount = 0;
    /**
     * Starts empty rather than null, but setAchievements may replace it with null, which isVoyager
     * guards against.
     */
    private HashMap<String, String> achievements = new HashMap<>();
    /**
     * Starts as zeros, one slot per emotion tag in DomainConstants; the Parcel constructor reads
     * into this very array, so its length at read time must equal the length that was written.
     */
    private int[] reactionsAmounts = new int[DomainConstants.INSTANCE.getEMOTIONS_TAGS().length];
    private boolean interestSelected = false;

    public ProfileItem() {
    }

    /**
     * Field initializers run before this body, so reactionsAmounts and achievements already hold
     * their defaults when the reads begin; any change to the read order here must be mirrored in
     * writeToParcel, or later fields receive the wrong bytes.
     */
    protected ProfileItem(final Parcel in) {
        uid = in.readString();
        username = in.readString();
        email = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        description = in.readString();
        connectionCount = in.readInt();
        followersCount = in.readInt();
        followingCount = in.readInt();
        buddiesCount = in.readInt();
        // Flags travel as bytes; any nonzero byte reads back as true.
        ownProfile = in.readByte() != 0;
        isFollower = in.readByte() != 0;
        isFollowing = in.readByte() != 0;
        isTopFriend = in.readByte() != 0;
        // Fills the existing array in place instead of allocating one; Android's Parcel rejects a
        // written array whose length differs from this array's length.
        in.readIntArray(reactionsAmounts);
        referralsCount = in.readInt();
        // Reads back the map that writeToParcel wrote with writeSerializable; a null map written
        // there comes back as null.
        achievements = (HashMap<String, String>) in.readSerializable();
        interestSelected = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild parceled ProfileItems;
     * newArray returns an array whose slots are all null.
     */
    public static final Creator<ProfileItem> CREATOR = new Creator<ProfileItem>() {
        @Override
        public ProfileItem createFromParcel(Parcel in) {
            return new ProfileItem(in);
        }

        @Override
        public ProfileItem[] newArray(int size) {
            return new ProfileItem[size];
        }
    };

    /**
     * Checks only that the key is present, so any stored value counts; a null map gives false.
     */
    public boolean isVoyager() {
        return achievements != null && achievements.containsKey("voyager");
    }

    /**
     * Null becomes an empty string; an empty stored uid is returned as is.
     */
    public String getUid() {
        return uid == null ? "" : uid;
    }

    public void setUid(final String uid) {
        this.uid = uid;
    }

    /**
     * TextUtils.isEmpty covers both null and empty, so either yields an empty string; the email,
     * first name and last name getters follow the same rule.
     */
    public String getUsername() {
        return TextUtils.isEmpty(username) ? "" : username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public String getEmail() {
        return TextUtils.isEmpty(email) ? "" : email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public String getFirstName() {
        return TextUtils.isEmpty(firstName) ? "" : firstName;
    }

    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return TextUtils.isEmpty(lastName) ? "" : lastName;
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    public void setConnectionCount(final int connectionCount) {
        this.connectionCount = connectionCount;
    }

    public int getConnectionCount() {
        return connectionCount;
    }

    public void setOwnProfile(final boolean ownProfile) {
        this.ownProfile = ownProfile;
    }

    public boolean isOwnProfile() {
        return ownProfile;
    }

    /**
     * Unlike the name getters, this returns null when no description was set.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public boolean isFollower() {
        return isFollower;
    }

    public void setFollower(final boolean follower) {
        isFollower = follower;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setFollowing(final boolean following) {
        isFollowing = following;
    }

    public boolean isTopFriend() {
        return isTopFriend;
    }

    public void setTopFriend(final boolean topFriend) {
        isTopFriend = topFriend;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(final int followersCount) {
        this.followersCount = followersCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(final int followingCount) {
        this.followingCount = followingCount;
    }

    public int getBuddiesCount() {
        return buddiesCount;
    }

    public void setBuddiesCount(final int buddiesCount) {
        this.buddiesCount = buddiesCount;
    }

    public int getReferralsCount() {
        return referralsCount;
    }

    public void setReferralsCount(final int referralsCount) {
        this.referralsCount = referralsCount;
    }

    public HashMap<String, String> getAchievements() {
        return achievements;
    }

    public void setAchievements(HashMap<String, String> achievements) {
        this.achievements = achievements;
    }

    /**
     * Returns the stored array itself; edits by the caller change what writeToParcel later writes.
     */
    public int[] getReactionsAmounts() {
        return reactionsAmounts;
    }

    /**
     * The new array is what gets parceled, so a length different from the emotion tag count makes
     * the receiving Parcel read fail.
     */
    public void setReactionsAmounts(final int[] reactionsAmounts) {
        this.reactionsAmounts = reactionsAmounts;
    }

    public boolean getInterestSelected() {
        return interestSelected;
    }

    public void setInterestSelected(final boolean interestSelected) {
        this.interestSelected = interestSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(uid);
        dest.writeString(username);
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(description);
        dest.writeInt(connectionCount);
        dest.writeInt(followersCount);
        dest.writeInt(followingCount);
        dest.writeInt(buddiesCount);
        dest.writeByte((byte)(ownProfile ? 1 : 0));
        dest.writeByte((byte)(isFollower ? 1 : 0));
        dest.writeByte((byte)(isFollowing ? 1 : 0));
        dest.writeByte((byte)(isTopFriend ? 1 : 0));
        dest.writeIntArray(reactionsAmounts);
        dest.writeInt(referralsCount);
        dest.writeSerializable(achievements);
        dest.writeByte((byte)(interestSelected ? 1 : 0));
    }

    @NotNull
    @Override
    public String getModelId() {
        // Uses the same empty-string fallback that getUid applies.
        return getUid();
    }
}
