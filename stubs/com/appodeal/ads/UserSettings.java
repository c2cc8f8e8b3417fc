// Stand-in for the Appodeal ad SDK, which is not available here: no ads, no network.
package com.appodeal.ads;

import android.util.Log;

/**
 * The user's targeting data. Each setter keeps its value and logs it as "setName(value)" under
 * the tag "Appodeal".
 */
public class UserSettings {
	public enum Gender { OTHER, MALE, FEMALE }

	public enum Occupation { OTHER, WORK, SCHOOL, UNIVERSITY }

	public enum Relation { OTHER, SINGLE, DATING, ENGAGED, MARRIED, SEARCHING }

	public enum Smoking { NEGATIVE, NEUTRAL, POSITIVE }

	public enum Alcohol { NEGATIVE, NEUTRAL, POSITIVE }

	private static final String TAG = "Appodeal";

	private String email;
	private String birthday;
	private int age;
	private Gender gender;
	private Occupation occupation;
	private Relation relation;
	private Smoking smoking;
	private Alcohol alcohol;
	private String interests;

	UserSettings() {
	}

	public UserSettings setEmail(String email) {
		this.email = email;
		return logged("setEmail", email);
	}

	public UserSettings setBirthday(String birthday) {
		this.birthday = birthday;
		return logged("setBirthday", birthday);
	}

	public UserSettings setAge(int age) {
		this.age = age;
		return logged("setAge", age);
	}

	public UserSettings setGender(Gender gender) {
		this.gender = gender;
		return logged("setGender", gender);
	}

	public UserSettings setOccupation(Occupation occupation) {
		this.occupation = occupation;
		return logged("setOccupation", occupation);
	}

	public UserSettings setRelation(Relation relation) {
		this.relation = relation;
		return logged("setRelation", relation);
	}

	public UserSettings setSmoking(Smoking smoking) {
		this.smoking = smoking;
		return logged("setSmoking", smoking);
	}

	public UserSettings setAlcohol(Alcohol alcohol) {
		this.alcohol = alcohol;
		return logged("setAlcohol", alcohol);
	}

	public UserSettings setInterests(String interests) {
		this.interests = interests;
		return logged("setInterests", interests);
	}

	private UserSettings logged(String setter, Object value) {
		Log.d(TAG, setter + "(" + value + ")");
		return this;
	}
}
