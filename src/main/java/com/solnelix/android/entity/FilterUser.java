/*
 * Gathers the conditions of a user search as optional fields, all null by default. Text conditions
 * are strings. The numeric ranges are start and end pairs of boxed Integers, and either end may
 * stay null. The profile categories use types from the usertype package. The class is
 * Serializable, so a filled filter can travel between screens in an Intent.
 */
package com.solnelix.android.entity;

import com.solnelix.android.entity.usertype.Education;
import com.solnelix.android.entity.usertype.Income;
import com.solnelix.android.entity.usertype.Industry;
import com.solnelix.android.entity.usertype.MaritalStatus;
import com.solnelix.android.entity.usertype.Purpose;

import java.io.Serializable;

/**
 * Conditions of a user search; null means any.
 */
public class FilterUser implements Serializable {

    /**
     * Gender, search type, language, city and tag are free strings, stored as given, with no check
     * of their values.
     */
    private String gender;
    private String type;
    private String language;
    private String city;
    private String tag;
    private String key;
    private String orderBy;
    /** Longitude. */
    private String lang;
    /** Latitude. */
    private String lat;
    /**
     * Boxed Integers, so an unset bound is null rather than 0, which would be a real value; height
     * and weight below work the same way.
     */
    private Integer ageStart;
    private Integer ageEnd;
    private Integer heightStart;
    private Integer heightEnd;
    private Integer weightStart;
    private Integer weightEnd;
    /**
     * Each category holds one value of its type, or null when that category is not a condition.
     */
    private Education education;
    private Income income;
    private Industry industry;
    private MaritalStatus maritalStatus;
    private Purpose purpose;

    /**
     * Every getter returns its field unchanged, so null always means the condition was never set
     * or was cleared.
     */
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getKey() {
        return key;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getLang() {
        return lang;
    }

    /**
     * Longitude and latitude are kept as unparsed strings and set separately, so a filter can hold
     * one without the other.
     */
    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public Integer getAgeStart() {
        return ageStart;
    }

    /**
     * The range setters store values as given, with no check against the other end of the range.
     */
    public void setAgeStart(Integer ageStart) {
        this.ageStart = ageStart;
    }

    public Integer getAgeEnd() {
        return ageEnd;
    }

    public void setAgeEnd(Integer ageEnd) {
        this.ageEnd = ageEnd;
    }

    public Integer getHeightStart() {
        return heightStart;
    }

    public void setHeightStart(Integer heightStart) {
        this.heightStart = heightStart;
    }

    public Integer getHeightEnd() {
        return heightEnd;
    }

    public void setHeightEnd(Integer heightEnd) {
        this.heightEnd = heightEnd;
    }

    public Integer getWeightStart() {
        return weightStart;
    }

    public void setWeightStart(Integer weightStart) {
        this.weightStart = weightStart;
    }

    public Integer getWeightEnd() {
        return weightEnd;
    }

    public void setWeightEnd(Integer weightEnd) {
        this.weightEnd = weightEnd;
    }

    public Education getEducation() {
        return education;
    }

    /**
     * The category setters accept null, which clears that condition.
     */
    public void setEducation(Education education) {
        this.education = education;
    }

    public Income getIncome() {
        return income;
    }

    public void setIncome(Income income) {
        this.income = income;
    }

    public Industry getIndustry() {
        return industry;
    }

    public void setIndustry(Industry industry) {
        this.industry = industry;
    }

    public MaritalStatus getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(MaritalStatus maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public Purpose getPurpose() {
        return purpose;
    }

    public void setPurpose(Purpose purpose) {
        this.purpose = purpose;
    }

}
