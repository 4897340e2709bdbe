/*
 * Holds one cheque's bank name, date, number and amount as plain strings. Each field starts as an
 * empty string rather than null, so a getter returns null only if a setter was given null. Nothing
 * here parses or checks the values.
 */
package com.org.euroapp.model;

/**
 * One cheque of a collection, as typed on the Collection page.
 */
public class ChequeModel {

    private String bankName = "";
    private String date = "";
    private String chequeNo = "";
    private String amount = "";

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getChequeNo() {
        return chequeNo;
    }

    public void setChequeNo(String chequeNo) {
        this.chequeNo = chequeNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
