package net.caldetra.mea.model.refac.profile;

import java.util.List;

/**
 * One value of a profile field in a profile save. The field's id is read and written as fieldId
 * and as fieldId_2, its text as dataVal and as dataValue: both names are the same value.
 */
public class ProfileMeta {

    private Long fieldId;
    private String dataVal;
    /** A dropdown's chosen option ids. */
    private List<String> optionsList;
    private Long conventionId;
    private String personId;

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public Long getFieldId_2() {
        return fieldId;
    }

    public void setFieldId_2(Long fieldId) {
        this.fieldId = fieldId;
    }

    public String getDataVal() {
        return dataVal;
    }

    public void setDataVal(String dataVal) {
        this.dataVal = dataVal;
    }

    public String getDataValue() {
        return dataVal;
    }

    public void setDataValue(String dataValue) {
        this.dataVal = dataValue;
    }

    public List<String> getOptionsList() {
        return optionsList;
    }

    public void setOptionsList(List<String> optionsList) {
        this.optionsList = optionsList;
    }

    public Long getConventionId() {
        return conventionId;
    }

    public void setConventionId(Long conventionId) {
        this.conventionId = conventionId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }
}
